// Stand-in for the Flutter engine's ActivityPluginBinding (not served by any registry): the
// engine's activity, and where a plug-in registers for its activity results.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Lacks the engine's lifecycle, permission and new-intent calls.
 */
public interface ActivityPluginBinding {

  Activity getActivity();

  void addActivityResultListener(PluginRegistry.ActivityResultListener listener);

  void removeActivityResultListener(PluginRegistry.ActivityResultListener listener);
}
