/*
 * Base for models whose whole state is one JSONObject, read and written by key. Subclasses supply
 * the object and the factory. fromJson parses the text and has the factory build the subclass,
 * handing it the parsed object under the params key "AbstractJson".
 */
package analytics;

import app.sdk.ConfigMap;
import app.sdk.ObjectFactory;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model backed by one JSONObject; a new instance is created on every factory request.
 */
public abstract class BaseModel implements ObjectFactoryInitializationStrategy {

  public abstract JSONObject getJson();

  public abstract ObjectFactory getSdkContext();

  @Override
  public boolean isSingleton() {
    return false;
  }

  public final void setValue(String name, Object value) {
    putJsonValue(getJson(), getSdkContext(), name, value);
  }

  public final Object getValue(String name) {
    // opt returns null for a key that is absent, so callers cannot tell a missing key from a
    // stored null.
    return getJson().opt(name);
  }

  public static void putJsonValue(JSONObject json, ObjectFactory sdkContext, String name, Object value) {
    try {
      // Passing a null value to put removes the key rather than storing null.
      json.put(name, value);
    } catch (JSONException e) {
      // A non-finite number is left out.
    }
  }

  /**
   * Creates cls through the factory around the parsed text; null when the text is not a JSON
   * object.
   */
  public static BaseModel fromJson(String text, ObjectFactory sdkContext, Class<? extends BaseModel> cls) {
    JSONObject json = ObjectFactory.parseJson(text);
    if (json == null) {
      return null;
    }
    ConfigMap params = new ConfigMap();
    params.put("AbstractJson", json);
    // The factory runs init on the new instance with these params before returning it.
    return sdkContext.get(cls, params);
  }
}
