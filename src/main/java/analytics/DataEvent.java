/*
 * An event whose init runs the base setup and then sets a "data" entry to null.
 */
package analytics;

import app.sdk.ConfigMap;
import app.sdk.ObjectFactory;

public final class DataEvent extends BaseEvent {

  @Override
  public final void init(ObjectFactory sdkContext, ConfigMap params) {
    super.init(sdkContext, params);
    setValue("data", null);
  }
}
