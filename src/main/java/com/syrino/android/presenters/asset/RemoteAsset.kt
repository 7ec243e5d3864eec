package com.syrino.android.presenters.asset

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler
import timber.log.Timber
import java.net.URL
import java.util.concurrent.Executors

/** Images from the network, decoded off the main thread. */
object RemoteAsset {
    private val executor = Executors.newFixedThreadPool(2) { Thread(it).apply { isDaemon = true } }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** A relative URL is served by the app's server. */
    private fun resolve(url: String) = if (url.startsWith("/")) NetworkPresenter.baseUrl() + url else url

    @JvmStatic
    fun asyncLoadBitmap(handler: SubscriptionHandler?, url: String, onLoaded: (Bitmap) -> Unit, onFailed: () -> Unit) {
        executor.execute {
            val bitmap = try {
                URL(resolve(url)).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                Timber.w("Could not load $url: ${e.message}")
                null
            }
            mainHandler.post {
                if (handler != null && !handler.isViewAvailable()) return@post
                if (bitmap != null) onLoaded(bitmap) else onFailed()
            }
        }
    }

    /** Loads url into the view, unless the view has been given another url meanwhile. */
    @JvmStatic
    fun loadInto(view: ImageView, url: String) {
        view.tag = url
        asyncLoadBitmap(null, url, { if (view.tag == url) view.setImageBitmap(it) }, {})
    }
}
