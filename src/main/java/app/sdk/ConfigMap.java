/*
 * A HashMap of settings that the object factory can build; isSingleton returns false and init does
 * nothing.
 */
package app.sdk;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import java.io.Serializable;
import java.util.HashMap;

public final class ConfigMap extends HashMap implements ObjectFactoryInitializationStrategy {

  /**
   * A key stored with a null value returns null, not the fallback, because containsKey decides.
   */
  public final Object getOrFallback(String key, Serializable fallback) {
    return containsKey(key) ? get(key) : fallback;
  }

  @Override
  public final boolean isSingleton() {
    return false;
  }

  @Override
  public final void init(ObjectFactory sdkContext, ConfigMap params) {
  }
}
