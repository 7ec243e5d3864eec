package com.syrino.android.managers.session

import android.os.Handler
import android.os.Looper
import com.syrino.android.models.json.data.PresenceData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.NetworkPresenter
import org.json.JSONObject
import timber.log.Timber

/**
 * Who is online, and the server's event stream. While anyone listens, a thread long-polls
 * /events and hands each event to the listeners of its type on the main looper. The first poll
 * returns the members online now as presence events.
 */
object Presence {
    const val PRESENCE = "presence"

    private val online = HashSet<Long>()
    private val listeners = LinkedHashMap<String, MutableList<MNConsumer<JSONObject>>>()
    private val callbacks = LinkedHashMap<MNConsumer<PresenceData>, MNConsumer<JSONObject>>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private var generation = 0
    private var polling = false

    @JvmStatic
    fun isMemberOnline(memberId: Long): Boolean = memberId in online

    @JvmStatic
    fun registerCallback(callback: MNConsumer<PresenceData>) {
        if (callbacks.containsKey(callback)) return
        val listener = MNConsumer<JSONObject> { callback.accept(PresenceData.fromJson(it)) }
        callbacks[callback] = listener
        addEventListener(PRESENCE, listener)
    }

    @JvmStatic
    fun unregisterCallback(callback: MNConsumer<PresenceData>) {
        callbacks.remove(callback)?.let { removeEventListener(PRESENCE, it) }
    }

    /** Listens to the server's events of one type (presence, typing, message...). */
    @JvmStatic
    fun addEventListener(type: String, listener: MNConsumer<JSONObject>) {
        listeners.getOrPut(type) { ArrayList() }.add(listener)
        if (!polling) startPolling()
    }

    @JvmStatic
    fun removeEventListener(type: String, listener: MNConsumer<JSONObject>) {
        listeners[type]?.remove(listener)
        if (listeners.values.all { it.isEmpty() }) {
            polling = false
            generation++
        }
    }

    /** A new app start: forget listeners, state and the polling thread of the last one. */
    @JvmStatic
    fun reset() {
        listeners.clear()
        callbacks.clear()
        online.clear()
        polling = false
        generation++
    }

    private fun startPolling() {
        polling = true
        val myGeneration = ++generation
        Thread {
            var after: Long? = null
            while (generation == myGeneration) {
                try {
                    val response = JSONObject(NetworkPresenter.fetch(NetworkPresenter.baseUrl() + "/events" + (after?.let { "?after=$it" } ?: "")))
                    after = response.getLong("last")
                    val events = response.getJSONArray("events")
                    mainHandler.post {
                        if (generation == myGeneration) {
                            for (i in 0 until events.length()) dispatch(events.getJSONObject(i))
                        }
                    }
                } catch (e: Exception) {
                    Timber.w("Event poll failed: ${e.message}")
                    Thread.sleep(1000)
                }
            }
        }.apply { isDaemon = true }.start()
    }

    private fun dispatch(event: JSONObject) {
        val type = event.getString("type")
        val data = event.getJSONObject("data")
        if (type == PRESENCE) {
            if (data.optBoolean("isOnline")) online.add(data.getLong("id")) else online.remove(data.getLong("id"))
        }
        listeners[type]?.toList()?.forEach { it.accept(data) }
    }
}
