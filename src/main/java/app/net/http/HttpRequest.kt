/*
 * Describes one HTTP call (method, URL builder, headers, timeouts, cache flag, body) that callers
 * configure before calling execute. execute installs a process-wide response cache on the first
 * cached request, logs the request through LogSink and opens the connection with
 * UrlBuilder.openConnection2. It then sends the body and, when LogSink supplies a stream, copies
 * the response into it through a TeeInputStream while the handler reads. The handler receives the
 * status code, content type and buffered body, and its result becomes the return value.
 */
package app.net.http

import android.content.Context
import android.net.Uri
import android.net.http.HttpResponseCache
import android.util.Log
import app.requestlog.LogSink
import de.talnolor.data.TalnolorDataTypes.HttpMethod
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class HttpRequest(val method: HttpMethod, url: String) {

    /**
     * Kept as a mutable builder and converted to a string only inside execute, so changes made
     * before that call are included.
     */
    var urlBuilder = Uri.parse(url).buildUpon()
    val headers = mutableMapOf<String, String>()
    /**
     * For HttpURLConnection a timeout of 0 means wait indefinitely, which is the behaviour unless
     * callers set these fields.
     */
    var connectTimeout: Int = 0
    var readTimeout: Int = 0
    var useCache = false
    var body = byteArrayOf()

    fun <T> execute(context: Context, handler: (Int, String, InputStream) -> T): T {

        // The cache is installed at most once per process: 10L * 1024 * 1024 = 10,485,760 bytes in
        // the app cache directory.
        if(useCache && HttpResponseCache.getInstalled() == null) {
            val cachePath = context.cacheDir.resolve("haf_http_cache")
            HttpResponseCache.install(cachePath, 10L * 1024 * 1024)

            try {
                // openConnection does not connect, so the loopback URL only gives access to the
                // setter; afterwards only connections that set useCaches to true use the cache.
                val conn = URL("http://127.0.0.1").openConnection()
                conn.defaultUseCaches = false // sets the default for connections opened afterwards
            } catch (ex: IOException) {
                Log.w("URL", "unable to disable global caching", ex)
            }
        }

        val uri = urlBuilder.toString()
        val timestamp = System.currentTimeMillis()
        // Combining time and thread id gives an id that pairs this request log entry with the
        // response stream opened later.
        val logId = "${timestamp}_${Thread.currentThread().id}"
        LogSink.instance.logRequest(
                context,
                timestamp,
                logId,
                uri,
                body.toString(Charsets.UTF_8),
                method.name,
                headers.entries
        )

        val conn = UrlBuilder.openConnection2(context, uri) as HttpURLConnection
        conn.connectTimeout = connectTimeout
        conn.readTimeout = readTimeout
        conn.requestMethod = method.name

        for ((key, value) in headers) {
            conn.setRequestProperty(key, value)
        }

        conn.useCaches = useCache

        // doOutput is set only when a body exists, so requests with an empty body send none.
        if (body.isNotEmpty()) {
            conn.doOutput = true
            conn.getOutputStream().use {
                it.write(body)
            }
        }

        // Reading headerFields sends the request and reads the response headers, so the body must
        // already be written at this point.
        val responseBodyOutputStream = LogSink.instance.openResponseStream(
                context,
                logId,
                conn.headerFields
        )

        // getInputStream throws IOException for error statuses and network failures; the log
        // stream is closed first so it is not left open, and the exception then reaches the
        // caller.
        val inputStream = if (responseBodyOutputStream != null) {
            val connInputStream = try {
                conn.inputStream
            } catch (ex: IOException) {
                responseBodyOutputStream.close()
                throw ex
            }
            TeeInputStream(connInputStream, responseBodyOutputStream)
        } else {
            conn.inputStream
        }

        try {
            // use closes the buffered stream, and with it the tee and the log stream, after the
            // handler returns or throws.
            return inputStream.buffered().use {
                handler(conn.responseCode, conn.getHeaderField("content-type"), it)
            }
        } finally {
            val end = System.currentTimeMillis()
            val responseCode = conn.responseCode

            if (useCache) {
                val installed = HttpResponseCache.getInstalled()
                if (installed != null) {
                    installed.hitCount
                    installed.networkCount
                }
            }
        }
    }
}
