package com.valdano.intent.sdk.core;

import app.sdk.ConfigMap;
import app.sdk.ObjectFactory;

/**
 * Implemented by classes that ObjectFactory creates: a tells whether the factory keeps one shared
 * instance, b runs once on each instance the factory creates.
 */
public interface ObjectFactoryInitializationStrategy {

  boolean a();

  void b(ObjectFactory sdkContext, ConfigMap params);
}
