/*
 * fetch makes one blocking HTTP exchange and either returns the body text or throws
 * CommandException. request runs fetch and then a parse step on the executor, and delivers the
 * Result to onSuccess or onError. call and the endpoint helpers put baseUrl() in front of a path
 * and supply a parser. A connection error, an HTTP status of 400 or more and a parser exception
 * all reach onError as a CommandError. baseUrl() is read on each call, so a changed setting
 * applies to the next request.
 */
package com.syrino.android.presenters.network

import android.os.Handler
import android.os.Looper
import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.finance.BillingCountryListData
import com.syrino.android.models.utils.SharedPrefUtil
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.utils.SubscriptionHandler
import org.json.JSONObject
import timber.log.Timber
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * HTTP and JSON to the app's server. Calls run off the main thread; results come back on the main
 * looper, and are dropped once the handler's view is gone.
 */
object NetworkPresenter {
    /** SharedPrefUtil key that overrides the server base URL from resources. */
    const val BASE_URL_KEY = "server_base_url"

    /**
     * A cached pool starts a new thread whenever all threads are busy, so concurrent requests do
     * not queue behind one another.
     */
    private val executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * A blank stored override falls back to the resource string.
     */
    @JvmStatic
    fun baseUrl(): String = SharedPrefUtil.getString(BASE_URL_KEY).ifBlank { getString(R.string.server_base_url) }

    /** Blocking request; throws CommandException with the server's status and message. */
    @JvmStatic
    fun fetch(url: String, method: String = "GET", body: JSONObject? = null, headers: Map<String, String> = emptyMap()): String {
        // A malformed URL (MalformedURLException is an IOException) or a failure to open becomes
        // status 0. This step sits outside the try/finally because there is no connection to
        // disconnect yet.
        val connection = try {
            URL(url).openConnection() as HttpURLConnection
        } catch (e: IOException) {
            throw CommandException(CommandError(0, e.message))
        }
        try {
            connection.requestMethod = method
            // The limits are 10 s to connect and 40 s between reads. A timeout throws
            // SocketTimeoutException, an IOException, so it ends as status 0.
            connection.connectTimeout = 10_000
            connection.readTimeout = 40_000
            connection.setRequestProperty("Accept", "application/json")
            // Caller headers are set after Accept, so a caller can replace it.
            headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // doOutput must be true before the output stream is requested. The body is sent as
                // UTF-8 JSON text.
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val status = connection.responseCode
            // For a status of 400 or more, inputStream throws, so the body is read from
            // errorStream. errorStream may be null, and then the text is empty.
            val stream = if (status < 400) connection.inputStream else connection.errorStream
            val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
            if (status >= 400) {
                // For example, a 404 with body {"message":"Not found"} gives CommandError(404,
                // "Not found"). A non-JSON body, or one without a message, gives "HTTP 404".
                val message = runCatching { JSONObject(text).optString("message") }.getOrNull()
                throw CommandException(CommandError(status, message?.ifBlank { null } ?: "HTTP $status"))
            }
            return text
        } catch (e: IOException) {
            throw CommandException(CommandError(0, e.message))
        } finally {
            connection.disconnect()
        }
    }

    @JvmStatic
    fun <T> request(
        handler: SubscriptionHandler?,
        url: String,
        method: String,
        body: JSONObject?,
        parse: (String) -> T,
        onSuccess: MNConsumer<T>,
        onError: MNConsumer<CommandError>,
        headers: Map<String, String> = emptyMap()
    ) {
        executor.execute {
            // A CommandException keeps the server's status. Any other exception, such as a
            // JSONException from parse, becomes status 0 with its message.
            val outcome: Result<T> = try {
                Result.success(parse(fetch(url, method, body, headers)))
            } catch (e: CommandException) {
                Result.failure(e)
            } catch (e: Exception) {
                Result.failure(CommandException(CommandError(0, e.message)))
            }
            // Callbacks always run on the main thread. A null handler means the result is always
            // delivered.
            mainHandler.post {
                if (handler != null && !handler.isViewAvailable()) {
                    Timber.d("Dropping result of $method $url: view is gone")
                    return@post
                }
                // Every failure stored in outcome is a CommandException, so the cast holds. accept
                // logs and swallows exceptions thrown by the callbacks.
                outcome.fold({ onSuccess.accept(it) }, { onError.accept((it as CommandException).error) })
            }
        }
    }

    /** A call to the app's server: path is relative to baseUrl(). */
    @JvmStatic
    fun <T> call(
        handler: SubscriptionHandler?,
        method: String,
        path: String,
        body: JSONObject?,
        parse: (String) -> T,
        onSuccess: MNConsumer<T>,
        onError: MNConsumer<CommandError>
    ) = request(handler, baseUrl() + path, method, body, parse, onSuccess, onError)

    /**
     * For example, spaceId 7 and tagId 3 give GET on baseUrl() + "/spaces/7/presence?tag=3".
     */
    @JvmStatic
    fun getSpacePresenceMembers(
        handler: SubscriptionHandler,
        spaceId: Long,
        tagId: Long,
        onSuccess: MNConsumer<ListData>,
        onError: MNConsumer<CommandError>
    ) = call(handler, "GET", "/spaces/$spaceId/presence?tag=$tagId", null, { ListData.fromJson(JSONObject(it)) }, onSuccess, onError)

    @JvmStatic
    fun getBillingCountries(handler: SubscriptionHandler, onSuccess: MNConsumer<BillingCountryListData>, onError: MNConsumer<CommandError>) =
        call(handler, "GET", "/billing/countries", null, { BillingCountryListData(JSONObject(it)) }, onSuccess, onError)

    /**
     * The exception's message is the error's message, which may be null.
     */
    class CommandException(val error: CommandError) : Exception(error.message)
}
