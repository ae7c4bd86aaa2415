/*
 * SANDBOX maps to 1 and STAGE_SIMULATOR to 2, and other constants stay 0; STAGE has no case here,
 * and missing constants are not caught.
 */
package app.sdk;

import com.valdano.intent.sdk.api.models.SdkEnvironment;

// Maps environment ordinals to switch case numbers
public abstract class EnvironmentSwitchMap {

  public static final int[] SDK_ENVIRONMENT_CASES;

  static {
    SDK_ENVIRONMENT_CASES = new int[SdkEnvironment.values().length];
    SDK_ENVIRONMENT_CASES[SdkEnvironment.SANDBOX.ordinal()] = 1;
    SDK_ENVIRONMENT_CASES[SdkEnvironment.STAGE_SIMULATOR.ordinal()] = 2;
  }
}
