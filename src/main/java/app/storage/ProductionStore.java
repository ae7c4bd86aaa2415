/*
 * A preference store whose SharedPreferences file uses the fixed name from getStoreName.
 */
package app.storage;

public final class ProductionStore extends PreferenceStore {
  @Override
  public final String getStoreName() {
    return "041f5b3b-3c24-4c58-91f5-e86e66514541";
  }
}
