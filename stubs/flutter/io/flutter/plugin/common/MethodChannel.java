// Stand-in for the Flutter engine's MethodChannel (not served by any registry): the channel keeps
// its handler; the host (here the example) delivers calls to it and reads the Result.
package io.flutter.plugin.common;

public class MethodChannel {

  public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  public MethodCallHandler handler;

  /**
   * Ignores messenger and name, which the engine's channel uses for routing.
   */
  public MethodChannel(BinaryMessenger messenger, String name) {
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    this.handler = handler;
  }
}
