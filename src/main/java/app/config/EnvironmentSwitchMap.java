/*
 * Gives SANDBOX, STAGE and STAGE_SIMULATOR the cases 1, 2 and 3; any other ordinal stays 0.
 */
package app.config;

import com.valdano.intent.sdk.api.models.SdkEnvironment;

// Maps environment ordinals to switch case numbers
public abstract class EnvironmentSwitchMap {

  public static final int[] SDK_ENVIRONMENT_CASES = new int[SdkEnvironment.values().length];

  static {
    // Each entry has its own try, so a NoSuchFieldError for one constant still leaves the others
    // set.
    try {
      SDK_ENVIRONMENT_CASES[SdkEnvironment.SANDBOX.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      SDK_ENVIRONMENT_CASES[SdkEnvironment.STAGE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      SDK_ENVIRONMENT_CASES[SdkEnvironment.STAGE_SIMULATOR.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
  }
}
