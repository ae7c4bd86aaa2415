/*
 * The "establishBridge" API method, shared through INSTANCE, which takes no parameters: getParams
 * returns an empty list.
 */
package app.sdk.api;

import java.util.List;

public final class EstablishBridge extends ApiMethod {

  public static final EstablishBridge INSTANCE = new EstablishBridge();

  public EstablishBridge() {
    super("establishBridge", 0);
  }

  @Override
  public final List getParams() {
    return kotlin.collections.CollectionsKt.emptyList();
  }
}
