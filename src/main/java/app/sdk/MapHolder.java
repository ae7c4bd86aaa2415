/*
 * Holds one HashMap, created empty in the constructor and never reassigned.
 */
package app.sdk;

import java.util.HashMap;

public final class MapHolder {

  public final HashMap entries;

  public MapHolder() {
    this.entries = new HashMap();
  }
}
