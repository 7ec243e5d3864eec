/*
 * Stand-in for the app's server (not the real service): a small in-memory HTTP server on the JDK's
 * com.sun.net.httpserver, seeded from stubs/seed.json. It serves the routes the app's
 * NetworkPresenter and models call, stores what is sent and returns what is stored. It listens on
 * 127.0.0.1 and a free port; tests and the start command point the app at baseUrl.
 */
package com.syrino.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

class StubServer(seedFile: File = File("stubs/seed.json")) {
    private val seed = JSONObject(seedFile.readText())
    private val lock = Object()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = ArrayList<Route>()

    val community: JSONObject = seed.getJSONObject("community")
    val members: List<JSONObject> = seed.getJSONArray("members").objects()
    private val online = members.filter { it.optBoolean("isOnline") }.map { it.getLong("id") }.toMutableSet()
    private val events = ArrayList<JSONObject>()

    /** Every request, as "METHOD /path?query", for tests to check what the app asked. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}"

    class Request(val method: String, val path: String, val query: Map<String, String>, val body: JSONObject?, val groups: List<String>)
    class Reply(val status: Int, val body: Any)
    private class Route(val method: String, val pattern: Regex, val handle: (Request) -> Reply)

    fun route(method: String, pattern: String, handle: (Request) -> Reply) {
        routes.add(Route(method, Regex(pattern), handle))
    }

    init {
        route("GET", "/community") { ok(community) }
        route("GET", "/spaces/(\\d+)/presence") {
            // Online members first.
            ok(JSONObject().put("items", JSONArray(synchronized(lock) { members.sortedBy { m -> m.getLong("id") !in online } })))
        }
        route("GET", "/events") { request -> ok(pollEvents(request.query["after"]?.toLong())) }
        server.createContext("/") { exchange -> serve(exchange) }
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
    }

    fun start(): StubServer = apply { server.start() }

    fun stop() {
        server.stop(0)
        synchronized(lock) { lock.notifyAll() }
    }

    /** A member comes online or goes offline, as the events route then reports. */
    fun setOnline(memberId: Long, isOnline: Boolean) {
        synchronized(lock) {
            if (isOnline) online.add(memberId) else online.remove(memberId)
            addEvent("presence", JSONObject().put("id", memberId).put("isOnline", isOnline))
        }
    }

    fun addEvent(type: String, data: JSONObject) {
        synchronized(lock) {
            events.add(JSONObject().put("seq", events.size.toLong()).put("type", type).put("data", data))
            lock.notifyAll()
        }
    }

    /** No after: who is online now. Otherwise waits up to 5 s for events after that one. */
    private fun pollEvents(after: Long?): JSONObject = synchronized(lock) {
        if (after == null) {
            val snapshot = online.map { JSONObject().put("type", "presence").put("data", JSONObject().put("id", it).put("isOnline", true)) }
            return JSONObject().put("last", events.size - 1L).put("events", JSONArray(snapshot))
        }
        val deadline = System.currentTimeMillis() + 5000
        while (events.size - 1 <= after && System.currentTimeMillis() < deadline) {
            lock.wait(200)
        }
        JSONObject().put("last", events.size - 1L).put("events", JSONArray(events.drop((after + 1).toInt())))
    }

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery?.split("&")?.filter { it.contains("=") }?.associate {
            val (key, value) = it.split("=", limit = 2)
            key to URLDecoder.decode(value, "UTF-8")
        } ?: emptyMap()
        requests.add("${exchange.requestMethod} $path" + (exchange.requestURI.rawQuery?.let { "?$it" } ?: ""))
        val text = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        val reply = try {
            val body = if (text.isBlank()) null else JSONObject(text)
            routes.firstNotNullOfOrNull { route ->
                route.pattern.matchEntire(path)?.takeIf { route.method == exchange.requestMethod }?.let {
                    route.handle(Request(exchange.requestMethod, path, query, body, it.groupValues.drop(1)))
                }
            } ?: error(404, "No route for ${exchange.requestMethod} $path")
        } catch (e: Exception) {
            error(500, e.toString())
        }
        val bytes = when (val body = reply.body) {
            is ByteArray -> body
            else -> body.toString().toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", if (reply.body is ByteArray) "image/png" else "application/json")
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        fun ok(body: Any) = Reply(200, body)
        fun error(status: Int, message: String) = Reply(status, JSONObject().put("message", message))
        fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
    }
}
