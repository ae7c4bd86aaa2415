/*
 * Static wrappers that cast the client to HttpEngine and forward the request with false as the
 * last argument; the continuation is not passed on.
 */
package app.config;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class NetworkRequestsKt {

  public static HttpResult request(int flags, HttpClient client, String path, LinkedHashMap params, kotlin.coroutines.Continuation continuation) {
    // Bit 2 swaps params for a new empty map, so flags 2 or 3 drop the caller's params.
    if ((flags & 2) != 0) {
      params = new LinkedHashMap();
    }

    return ((HttpEngine) client).request(path, null, params, false);
  }

  public static HttpResult requestWithUrl(HttpClient client, String path, String url, Map params, kotlin.coroutines.Continuation continuation) {
    return ((HttpEngine) client).requestWithUrl(path, url, params, false);
  }
}
