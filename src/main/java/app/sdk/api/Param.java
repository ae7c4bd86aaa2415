/*
 * Base for named request parameters: the constructor stores name and value, and each subclass
 * supplies getValue.
 */
package app.sdk.api;

public abstract class Param {

  public final String name;
  public final Object value;

  public abstract Object getValue();

  public Param(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  // The extra int argument is ignored
  public Param(String name, Object value, int marker) {
    this(name, value);
  }
}
