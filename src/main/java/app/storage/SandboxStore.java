/*
 * A preference store with its own fixed file name, kept apart from the others.
 */
package app.storage;

public final class SandboxStore extends PreferenceStore {
  @Override
  public final String getStoreName() {
    return "1bca992e-c98b-4ab7-a789-737ec20fd436-2";
  }
}
