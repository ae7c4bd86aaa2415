/*
 * A cached singleton's init never runs again, so params from later requests for it are ignored.
 * Implementations need a no-argument constructor for ObjectFactory to create them.
 */
package com.valdano.intent.sdk.core;

import app.sdk.ConfigMap;
import app.sdk.ObjectFactory;

/**
 * Implemented by classes that ObjectFactory creates: isSingleton tells whether the factory keeps
 * one shared instance, init runs once on each instance the factory creates.
 */
public interface ObjectFactoryInitializationStrategy {

  boolean isSingleton();

  void init(ObjectFactory sdkContext, ConfigMap params);
}
