// Stand-in for the Flutter engine's PluginRegistry (not served by any registry): the activity
// result listener that ActivityPluginBinding takes.
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {

  interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
  }
}
