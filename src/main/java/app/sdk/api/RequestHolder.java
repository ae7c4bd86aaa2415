/*
 * Asks the payment app for the mapping id under the name "getMappingId". The empty params list is
 * sent as an empty JSON object, and the factory argument is not stored.
 */
package app.sdk.api;

import app.sdk.ObjectFactory;

import java.util.List;

/**
 * The request for the mapping id that the payment app keeps for this merchant app.
 */
public final class RequestHolder extends ApiMethod {

  public RequestHolder(ObjectFactory sdkContext) {
    super("getMappingId", 0);
  }

  @Override
  public final List getParams() {
    return kotlin.collections.CollectionsKt.emptyList();
  }
}
