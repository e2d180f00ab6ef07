/*
 * Fetches the text behind a link on a background thread, stores it in the caller's one-slot array,
 * then signals the caller's handler with empty message 0. After that message, result[0] holds the
 * page text on success or null after an I/O failure.
 */
package brinoria.road_rules.activity

import android.os.Handler
import android.text.Html
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL

class LinkFetchThread(
    private val link: String?,
    private val result: Array<String?>,
    private val handler: Handler
) : Thread() {
    override fun run() {
        val data = StringBuffer("")
        try {
            val url = URL(link)
            BufferedReader(InputStreamReader(url.openStream())).use { read ->
                while (true) {
                    val line = read.readLine() ?: break
                    // Lines holding only whitespace are skipped
                    if (line.trim { it <= ' ' }.isNotEmpty()) {
                        // Kept lines are joined with no separator, so "a" and "b" become "ab".
                        data.append(line)
                    }

                    println("linkkkk : $data")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // A null result makes the handler show "Try again..." instead of sharing partial text.
            result[0] = null
            handler.sendEmptyMessage(0)
            return
        }
        result[0] = data.toString()

        val linkk = Html.fromHtml(result[0])
        println("linkkk=== $linkk")
        println("linkkk123=== "+result[0])

        handler.sendEmptyMessage(0)
    }
}
