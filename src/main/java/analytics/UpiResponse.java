/*
 * from returns null when there is no intent or no "response" extra, so a caller never holds a
 * wrapper without text.
 */
package analytics;

import android.content.Intent;

/**
 * The text a UPI app returns in its "response" extra.
 */
public final class UpiResponse {

  private final String response;

  private UpiResponse(String response) {
    this.response = response;
  }

  public static UpiResponse from(Intent data) {
    String response = data == null ? null : data.getStringExtra("response");
    return response == null ? null : new UpiResponse(response);
  }

  @Override
  public String toString() {
    return this.response;
  }
}
