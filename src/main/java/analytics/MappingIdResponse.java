/*
 * Makes the key lookup public; get passes straight to getValue.
 */
package analytics;

/**
 * The payment app's reply to the mapping-id request.
 */
public final class MappingIdResponse extends BaseEvent {

  public final Object get(String name) {
    return getValue(name);
  }
}
