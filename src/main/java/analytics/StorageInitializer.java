package analytics;

import app.sdk.ConfigMap;
import app.sdk.ObjectFactory;
import app.storage.ProductionStore;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

public final class StorageInitializer implements ObjectFactoryInitializationStrategy {

  public ProductionStore storage;

  @Override
  public final boolean isSingleton() {
    return true;
  }

  @Override
  public final void init(ObjectFactory sdkContext, ConfigMap params) {
    // The store is fetched from the factory on each init call, so a later call replaces it.
    this.storage = sdkContext.getInstance(ProductionStore.class);
  }
}
