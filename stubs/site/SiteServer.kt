// Stand-in for the lottery site's server, on the JDK's HTTP server: POST
// api/lottery/{id}/validate-purchase/{productId} with a form field token answers "true" when the billing
// stand-in holds that token unconsumed for that product, else "false".
package site

import com.sun.net.httpserver.HttpServer
import ir.cafebazaar.poolakey.Payment
import java.net.InetSocketAddress
import java.net.URLDecoder

class SiteServer {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val address get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/api/lottery/") { exchange ->
            val path = exchange.requestURI.path.split("/")
            val form = exchange.requestBody.reader().readText()
            val token = URLDecoder.decode(form.substringAfter("token=", "").substringBefore("&"), "UTF-8")
            val valid = exchange.requestMethod == "POST" && path.size == 6 && path[4] == "validate-purchase" &&
                Payment.held[token] == path[5]
            val body = valid.toString().toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
