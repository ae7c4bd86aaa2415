package app.storage;

import app.sdk.ConfigMap;
import app.sdk.ObjectFactory;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

public abstract class PreferenceStore implements ObjectFactoryInitializationStrategy {
  public ObjectFactory sdkContext;

  @Override
  public boolean isSingleton() {
    return true;
  }

  @Override
  public final void init(ObjectFactory sdkContext, ConfigMap params) {
    this.sdkContext = sdkContext;
  }

  public final SharedPreferences getPreferences() {
    // The file name comes from the subclass, so each store is separate. Uses the static context,
    // not sdkContext.
    return ObjectFactory.context.getSharedPreferences(getStoreName(), Context.MODE_PRIVATE);
  }

  public final void putString(String key, String value) {
    // apply() writes to disk asynchronously; reads right after see the new value in memory.
    getPreferences().edit().putString(key, value).apply();
  }

  public final void putLong(String key, long value) {
    getPreferences().edit().putLong(key, value).apply();
  }

  public final void putBoolean(String key, boolean value) {
    getPreferences().edit().putBoolean(key, value).apply();
  }

  public final void setBatchSize(int batchSize) {
    // Stored as an int under this fixed key.
    getPreferences().edit().putInt("event_batching_batch_size_int", batchSize).apply();
  }

  public final int getBatchSize() {
    // Until a config sync sets it, events are sent in batches of ten.
    return getPreferences().getInt("event_batching_batch_size_int", 10);
  }

  public abstract String getStoreName();
}
