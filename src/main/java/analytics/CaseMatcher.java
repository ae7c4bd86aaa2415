/*
 * Compares a nonzero int with an expected value; a zero value throws a NullPointerException
 * through throw null.
 */
package analytics;

public abstract class CaseMatcher {

  public static final int[] VALUES = new int[]{1, 2, 3, 4, 5, 6, 7};

  // 0 is not a valid value
  public static boolean matches(int value, int expected) {
    if (value == 0) {
      throw null;
    } else {
      return value == expected;
    }
  }
}
