// Stand-in for the app's outside services, which can't be reached here: a small HTTP server on
// 127.0.0.1 (the JDK's com.sun.net.httpserver) routing each path to a service in this folder that
// answers from the data files beside it. The app reaches it through its "api_host" setting.
package stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

object StubServer {

    // every request's path and query, in order
    val requests = CopyOnWriteArrayList<String>()
    val json = Moshi.Builder().build().adapter(Any::class.java)!!

    private val routes = mapOf<String, (Map<String, String>) -> String>(
        "/dev/paginatedBlog/" to BlogService::page,
        "/prod/cone" to EvacuationZoneService::cone,
        "/prod/evacZone" to EvacuationZoneService::zone,
        "/prod/evacStatus" to EvacuationZoneService::status,
        "/prod/departments" to AgencyService::departments,
        "/prod/register" to AgencyService::register,
        "/prod/unregister" to AgencyService::unregister,
    )

    fun read(name: String): Any? = json.fromJson(File("stubs", name).readText())

    fun start(port: Int = 0): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange ->
            val uri = exchange.requestURI
            requests.add(uri.toString())
            val query = uri.rawQuery.orEmpty().split("&").filter { "=" in it }
                .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val route = routes[uri.path]
            val body = route?.invoke(query).orEmpty().toByteArray()
            exchange.sendResponseHeaders(if (route == null) 404 else 200, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
}
