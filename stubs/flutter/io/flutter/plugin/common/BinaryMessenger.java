// Stand-in for the Flutter engine's BinaryMessenger (not served by any registry): only the type
// that MethodChannel takes; the engine's messaging is not rebuilt.
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
