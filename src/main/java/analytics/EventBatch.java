/*
 * An event whose init adds an empty "events" array, the merchant id from ObjectFactory.getMetadata
 * and the fixed source "APP_SDK" to the base JSON.
 */
package analytics;

import app.sdk.ConfigMap;
import app.sdk.ObjectFactory;

import org.json.JSONArray;

public final class EventBatch extends BaseEvent {

  @Override
  public final void init(ObjectFactory sdkContext, ConfigMap params) {
    super.init(sdkContext, params);
    JSONArray events = new JSONArray();
    setValue("events", events);
    setValue("merchantId", (String) ObjectFactory.getMetadata("com.valdano.android.sdk.MerchantId"));
    setValue("source", "APP_SDK");
  }
}
