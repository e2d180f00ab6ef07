package network

import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts JSON to the app's server. The system property "api.server" (for example
 * "http://127.0.0.1:8089") points every call at another server: the path of the URL is kept.
 */
class ApiClient {

    /** Posts [json] to [url] and returns the reply text; a failed call throws IOException. */
    @Throws(IOException::class)
    fun post(url: String, json: JSONObject): String = send(url, json.toString())

    /** Posts [list] as a JSON array of objects; returns false instead of throwing when it fails. */
    fun postList(url: String, list: List<Map<String, String>>): Boolean = try {
        send(url, JSONArray(list.map { JSONObject(it) }).toString())
        true
    } catch (e: IOException) {
        System.err.println("postList $url: $e")
        false
    }

    private fun send(url: String, body: String): String {
        val server = System.getProperty("api.server")
        val target = if (server.isNullOrEmpty()) URL(url) else URL(server + URL(url).file)
        val connection = target.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("HTTP $code from $target")
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
