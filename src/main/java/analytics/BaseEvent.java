/*
 * An event model backed by a JSONObject that can travel in an Android Parcel. init adopts a
 * JSONObject passed under "AbstractJson" or starts an empty one. writeToParcel writes the context
 * and then the JSON text, and the Parcel constructor reads them back.
 */
package analytics;

import android.os.Parcel;
import android.os.Parcelable;

import app.sdk.ConfigMap;
import app.sdk.ObjectFactory;

import org.json.JSONObject;

public class BaseEvent extends BaseModel implements Parcelable {

  public static final Parcelable.Creator<BaseEvent> CREATOR;
  public ObjectFactory sdkContext;
  public JSONObject json;

  @Override
  public final JSONObject getJson() {
    return this.json;
  }

  @Override
  public final ObjectFactory getSdkContext() {
    return this.sdkContext;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void init(ObjectFactory sdkContext, ConfigMap params) {
    this.sdkContext = sdkContext;
    if (params != null) {
      if (params.containsKey("AbstractJson")) {
        this.json = (JSONObject) params.get("AbstractJson");
        return;
      }
    }
    // Reached when params is null or lacks the "AbstractJson" key.
    this.json = new JSONObject();
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeParcelable(this.sdkContext, flags);
    // json must already be set by init or the parcel constructor, or toString throws.
    parcel.writeString(this.json.toString());
  }

  public BaseEvent() {
  }

  public BaseEvent(Parcel parcel) {
    // Reads must follow writeToParcel's order: the context first, then the JSON string.
    this.sdkContext = parcel.readParcelable(BaseEvent.class.getClassLoader());
    String str = parcel.readString();
    this.json = ObjectFactory.parseJson(str);
  }

  static {
    CREATOR = new BaseEventCreator();
  }
}
