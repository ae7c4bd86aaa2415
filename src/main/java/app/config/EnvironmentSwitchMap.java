package app.config;

// Maps environment ordinals to switch case numbers
public abstract class EnvironmentSwitchMap {

  /**
   * Sized by the enum as loaded at runtime, so every ordinal has a slot.
   */
  public static final int[] $SwitchMap$com$phonepe$intent$sdk$api$models$a = new int[com.valdano.intent.sdk.api.models.SdkEnvironment.values().length];

  static {
    // Each entry is guarded on its own, so a missing constant leaves only its slot at 0 instead of
    // failing class init.
    try {
      $SwitchMap$com$phonepe$intent$sdk$api$models$a[com.valdano.intent.sdk.api.models.SdkEnvironment.SANDBOX.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$phonepe$intent$sdk$api$models$a[com.valdano.intent.sdk.api.models.SdkEnvironment.STAGE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$phonepe$intent$sdk$api$models$a[com.valdano.intent.sdk.api.models.SdkEnvironment.STAGE_SIMULATOR.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
  }
}
