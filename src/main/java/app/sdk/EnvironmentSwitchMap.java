package app.sdk;

// Maps environment ordinals to switch case numbers
public abstract class EnvironmentSwitchMap {

  public static final int[] $SwitchMap$com$phonepe$intent$sdk$api$models$a;

  static {
    // Unlisted ordinals stay 0 and match no case; SANDBOX maps to 1, STAGE_SIMULATOR to 2.
    int[] cases = new int[com.valdano.intent.sdk.api.models.SdkEnvironment.values().length];
    cases[com.valdano.intent.sdk.api.models.SdkEnvironment.SANDBOX.ordinal()] = 1;
    cases[com.valdano.intent.sdk.api.models.SdkEnvironment.STAGE_SIMULATOR.ordinal()] = 2;
    $SwitchMap$com$phonepe$intent$sdk$api$models$a = cases;
  }
}
