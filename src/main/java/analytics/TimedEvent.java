package analytics;

import app.sdk.ConfigMap;
import app.sdk.ObjectFactory;

import org.json.JSONObject;

/**
 * Represents an event that has a time parameter: when this event occurred
 * Also has Event Data Associated with it.
 */
public final class TimedEvent extends BaseEvent {

  @Override
  public final void init(ObjectFactory sdkContext, ConfigMap params) {
    super.init(sdkContext, params);
    // Each call to init resets eventData and stamps eventTime in epoch milliseconds.
    JSONObject eventData = new JSONObject();
    setValue("eventData", eventData);
    setValue("eventTime", System.currentTimeMillis());
  }

  public final TimedEvent addEventData(String name, Object value) {
    // init must have run first to create eventData; returns this for chaining.
    BaseModel.putJsonValue((JSONObject) getValue("eventData"), this.sdkContext, name, value);
    return this;
  }
}
