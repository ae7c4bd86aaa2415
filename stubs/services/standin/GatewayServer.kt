// Stand-in for the payment gateway server (not to be had here): the order, config and events
// endpoints on loopback, each answer computed from the request. Every request is recorded and
// printed. Point the SDK at it with System.setProperty(ApiHost.HOST_PROPERTY, server.url).
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList

class GatewayServer(private val eventBatchSize: Int) : AutoCloseable {
    /** Each request's path and JSON body, in order. */
    val received = CopyOnWriteArrayList<Pair<String, JSONObject>>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
    }

    /** The event batches posted to the events endpoint. */
    fun batches(): List<JSONObject> =
        received.filter { it.first.endsWith("/sdk/events") }.map { it.second.getJSONObject("batch") }

    /** Every event of those batches. */
    fun events(): List<JSONObject> = batches().flatMap { batch ->
        val events = batch.getJSONArray("events")
        List(events.length()) { events.getJSONObject(it) }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = JSONObject(exchange.requestBody.readBytes().decodeToString().ifEmpty { "{}" })
        received += path to body
        println("gateway stand-in: ${exchange.requestMethod} $path $body")
        val (code, answer) = when {
            path.endsWith("/sdk/order") -> order(body)
            path.endsWith("/sdk/config") -> 200 to success(
                JSONObject().put("merchantId", body.opt("merchantId")).put("eventBatchSize", eventBatchSize),
            )
            path.endsWith("/sdk/events") -> 200 to JSONObject().put("success", true)
            else -> 404 to failure("no endpoint $path")
        }
        val bytes = answer.toString().toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun order(body: JSONObject): Pair<Int, JSONObject> {
        val token = body.optString("token")
        if (token.isBlank()) return 400 to failure("token is missing")
        val encodedToken = URLEncoder.encode(token, "UTF-8")
        return when (val type = body.optJSONObject("paymentMode")?.optString("type")) {
            "UPI_INTENT", "PPE_INTENT" -> 200 to success(
                JSONObject().put("type", "INTENT").put("intentUrl", "upi://pay?pa=merchant@gateway&tr=$encodedToken&mode=$type"),
            )
            "UPI_COLLECT" -> 200 to success(JSONObject().put("type", "COLLECT"))
            "CARD" -> 200 to success(
                JSONObject().put("type", "REDIRECT").put("redirectUrl", "https://checkout.payments.example/pay/$encodedToken"),
            )
            else -> 400 to failure("unsupported payment mode: $type")
        }
    }

    private fun success(data: JSONObject) = JSONObject().put("success", true).put("data", data)

    private fun failure(message: String) = JSONObject().put("success", false).put("message", message)

    override fun close() = server.stop(0)
}
