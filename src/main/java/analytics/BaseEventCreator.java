/*
 * Rebuilds BaseEvent objects from a Parcel through BaseEvent's Parcel constructor, and sizes
 * BaseEvent arrays for Android's unmarshalling.
 */
package analytics;

import android.os.Parcel;
import android.os.Parcelable;

public final class BaseEventCreator implements Parcelable.Creator<BaseEvent> {

  @Override
  public final BaseEvent createFromParcel(Parcel parcel) {
    return new BaseEvent(parcel);
  }

  @Override
  public final BaseEvent[] newArray(int size) {
    return new BaseEvent[size];
  }
}
