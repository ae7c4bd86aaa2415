/*
 * Singleton that reads the synced SDK config text from the production preference store under
 * SDK_CONFIG_KEY, the key ConfigApi.syncConfig writes. The factory runs init on creation, so
 * sdkContext is set before any read.
 */
package analytics;

import app.sdk.ConfigMap;
import app.sdk.ObjectFactory;
import app.storage.ProductionStore;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

/**
 * Reads the SDK config that ConfigApi stored.
 */
public final class ConfigProvider implements ObjectFactoryInitializationStrategy {

  public static final String SDK_CONFIG_KEY = "sdk_config";

  public ObjectFactory sdkContext;

  @Override
  public final boolean isSingleton() {
    return true;
  }

  @Override
  public final void init(ObjectFactory sdkContext, ConfigMap params) {
    this.sdkContext = sdkContext;
  }

  /** The synced config as JSON text, or null before the first sync. */
  public final String getSdkConfig() {
    // The store is fetched on every call, so each read sees the latest synced value.
    return sdkContext.get(ProductionStore.class).getPreferences().getString(SDK_CONFIG_KEY, null);
  }
}
