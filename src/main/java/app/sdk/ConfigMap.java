package app.sdk;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import java.io.Serializable;
import java.util.HashMap;

public final class ConfigMap extends HashMap implements ObjectFactoryInitializationStrategy {

  /**
   * Checks presence, not value, so a key stored with null returns null instead of the fallback.
   */
  public final Object getOrFallback(String key, Serializable fallback) {
    return containsKey(key) ? get(key) : fallback;
  }

  @Override
  public final boolean a() {
    return false;
  }

  @Override
  public final void b(ObjectFactory sdkContext, ConfigMap params) {
  }
}
