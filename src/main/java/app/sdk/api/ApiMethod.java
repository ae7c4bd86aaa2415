/*
 * Subclasses give a name and a params list; AppCommStartedJob sends the name as the first string
 * of the transaction.
 */
package app.sdk.api;

import java.util.List;

/**
 * A method the SDK asks the payment app to run, by name, with its params.
 */
public abstract class ApiMethod {

  public final String name;

  public abstract List getParams();

  // The extra int argument is ignored
  public ApiMethod(String name, int marker) {
    this.name = name;
  }
}
