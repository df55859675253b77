package com.norvario.core.transactions

import android.content.Context
import android.util.Pair
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

class APICoordinator(private val context: Context) {

    // A GET off the main thread; a 2xx body goes to receive, anything else (a failed request, or an
    // exception thrown by receive) to error. The setting "api_host" (e.g. http://127.0.0.1:8080),
    // when set, replaces the scheme and host of the URL.
    fun GET(url: String, delegate: ReturnDelegate<String>, header: Pair<String, String>,
            params: List<Pair<String, String>>, appID: String?) {
        val host = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("api_host", null)
        val query = (if (appID.isNullOrEmpty()) params else params + Pair("appID", appID))
            .joinToString("&") { URLEncoder.encode(it.first, "UTF-8") + "=" + URLEncoder.encode(it.second, "UTF-8") }
        val address = (if (host == null) url else url.replace(Regex("^[a-z]+://[^/]+"), host)) + "?" + query
        thread {
            try {
                val connection = URL(address).openConnection() as HttpURLConnection
                connection.setRequestProperty(header.first, header.second)
                if (connection.responseCode in 200..299) {
                    delegate.receive(connection.inputStream.bufferedReader().use { it.readText() })
                } else {
                    delegate.error("HTTP ${connection.responseCode} from $url")
                }
            } catch (e: Exception) {
                delegate.error(e.toString())
            }
        }
    }
}
