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
    val currentUserId: Long = seed.getLong("currentUserId")
    /** Conversations, newest activity first; each keeps its memberIds and messages. */
    val conversations: MutableList<JSONObject> = seed.getJSONArray("conversations").objects().toMutableList()
    private var nextId = 1000L

    init {
        // Seeded messages were sent an hour apart, the last an hour ago.
        conversations.forEach { c ->
            val messages = c.getJSONArray("messages").objects()
            messages.forEachIndexed { i, m ->
                m.put("id", nextId++).put("conversationId", c.getLong("id")).put("createdAt", System.currentTimeMillis() - (messages.size - i) * 3_600_000L)
            }
        }
    }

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
            // A conversation's members, or else the community's; online members first.
            val ids = conversation(it.groups[0].toLong())?.getJSONArray("memberIds")?.let { a -> (0 until a.length()).map { i -> a.getLong(i) } }
            val space = members.filter { m -> ids == null || m.getLong("id") in ids }
            ok(JSONObject().put("items", JSONArray(synchronized(lock) { space.sortedBy { m -> m.getLong("id") !in online } })))
        }
        route("GET", "/events") { request -> ok(pollEvents(request.query["after"]?.toLong())) }
        route("GET", "/members/(\\d+)") { member(it.groups[0].toLong())?.let { m -> ok(m) } ?: error(404, "No such member") }
        route("GET", "/images/.+") { Reply(200, PNG) }
        route("GET", "/conversations") { request ->
            val page = request.query["page"]?.toInt() ?: 0
            synchronized(lock) {
                val all = conversations.filter { it.optBoolean("archived").not() }
                val items = all.drop(page * PAGE_SIZE).take(PAGE_SIZE).map { conversationJson(it) }
                ok(JSONObject().put("items", JSONArray(items)).put("hasNext", (page + 1) * PAGE_SIZE < all.size))
            }
        }
    }

    private fun conversationRoutes() {
        route("GET", "/conversations/with/(\\d+)") { r ->
            pairConversation(r.groups[0].toLong())?.let { ok(conversationJson(it)) } ?: error(404, "No conversation yet")
        }
        route("GET", "/conversations/(\\d+)/messages") { r ->
            val c = conversation(r.groups[0].toLong()) ?: return@route error(404, "No such conversation")
            synchronized(lock) { ok(JSONObject().put("items", JSONArray(c.getJSONArray("messages").objects().map { messageJson(it) }))) }
        }
        route("POST", "/conversations/(\\d+)/messages") { r ->
            val c = conversation(r.groups[0].toLong()) ?: return@route error(404, "No such conversation")
            post(c, currentUserId, r.body!!)
        }
        route("POST", "/conversations") { r ->
            val memberId = r.body!!.getLong("memberId")
            val c = synchronized(lock) {
                pairConversation(memberId) ?: JSONObject().put("id", nextId++).put("memberIds", JSONArray(listOf(currentUserId, memberId)))
                    .put("messages", JSONArray()).also { conversations.add(0, it) }
            }
            post(c, currentUserId, r.body.getJSONObject("message"))
        }
        route("POST", "/conversations/(\\d+)/read") { r -> conversation(r.groups[0].toLong())?.put("readAt", System.currentTimeMillis()); ok(JSONObject()) }
        route("POST", "/conversations/(\\d+)/archive") { r ->
            conversation(r.groups[0].toLong())?.put("archived", true) ?: return@route error(404, "No such conversation")
            ok(JSONObject())
        }
        // The member's own typing goes to the others, not back to the member.
        route("POST", "/conversations/(\\d+)/typing") { r ->
            conversation(r.groups[0].toLong())?.put("memberTyping", r.body!!.optBoolean("isTyping"))
            ok(JSONObject())
        }
        route("GET", "/files/(\\d+)") { r -> files[r.groups[0].toLong()]?.let { Reply(200, it) } ?: error(404, "No such file") }
    }

    private fun userRoutes() {
        route("GET", "/users/me") { ok(member(currentUserId)!!) }
        // Stores the fields sent; a new avatar or background image is kept as a file.
        route("POST", "/users/me") { r ->
            val me = member(currentUserId)!!
            synchronized(lock) {
                r.body!!.keys().forEach { key ->
                    when (key) {
                        "avatar", "background" -> {
                            val id = nextId++
                            files[id] = java.util.Base64.getDecoder().decode(r.body.getString(key))
                            me.put(if (key == "avatar") "avatarUrl" else "backgroundImageUrl", "/files/$id")
                        }
                        "location" -> me.put("location", r.body.get(key)).put("isLocationGuessed", false)
                        else -> me.put(key, r.body.get(key))
                    }
                }
            }
            ok(me)
        }
        for (list in listOf("segments", "locations")) {
            route("GET", "/$list") { r ->
                val all = seed.getJSONArray(list).let { a -> (0 until a.length()).map { a.getString(it) } }
                ok(JSONObject().put("items", JSONArray(all.filter { it.contains(r.query["q"] ?: "", ignoreCase = true) })))
            }
        }
        route("POST", "/users/me/location/confirm") { member(currentUserId)!!.put("isLocationGuessed", false); ok(JSONObject()) }
    }

    private val files = HashMap<Long, ByteArray>()
    val jira: JiraStub
    val billing: BillingStub
    val bundles: JSONArray = seed.getJSONArray("bundles")

    private fun pairConversation(memberId: Long): JSONObject? = synchronized(lock) {
        conversations.firstOrNull { c ->
            val ids = c.getJSONArray("memberIds")
            ids.length() == 2 && (0 until 2).map { ids.getLong(it) }.toSet() == setOf(currentUserId, memberId) && !c.optBoolean("archived")
        }
    }

    private fun messageJson(m: JSONObject): JSONObject = JSONObject(m.toString())
        .put("sender", member(m.getLong("senderId")))
        .put("isMine", m.getLong("senderId") == currentUserId)

    private fun typingJson(conversationId: Long, memberId: Long, isTyping: Boolean) =
        JSONObject().put("conversationId", conversationId).put("user", member(memberId)).put("isTyping", isTyping)

    /** A message from senderId: stored, announced as an event, and answered with its conversation. */
    private fun post(c: JSONObject, senderId: Long, body: JSONObject): Reply {
        val text = body.optString("text").trim()
        val data = body.optString("data")
        if (text.isEmpty() && data.isEmpty() && body.optString("url").isEmpty()) return error(400, "A message needs text or an attachment")
        val reply = synchronized(lock) {
            val id = nextId++
            val message = JSONObject().put("id", id).put("conversationId", c.getLong("id")).put("senderId", senderId)
                .put("type", body.optString("type", "text")).put("text", text).put("url", body.optString("url"))
                .put("fileName", body.optString("fileName")).put("createdAt", System.currentTimeMillis())
            if (data.isNotEmpty()) {
                files[id] = java.util.Base64.getDecoder().decode(data)
                message.put("url", "/files/$id")
            }
            c.getJSONArray("messages").put(message)
            c.put("archived", false)
            conversations.remove(c)
            conversations.add(0, c)
            JSONObject().put("conversation", conversationJson(c)).put("message", messageJson(message))
        }
        addEvent("message", reply)
        return ok(reply)
    }

    /** Another member writes into a conversation, as the app then receives it. */
    fun sendAs(memberId: Long, conversationId: Long, text: String) {
        post(conversation(conversationId)!!, memberId, JSONObject().put("text", text))
    }

    /** Another member starts or stops typing. */
    fun typing(memberId: Long, conversationId: Long, isTyping: Boolean) = addEvent("typing", typingJson(conversationId, memberId, isTyping))

    fun member(id: Long): JSONObject? = members.firstOrNull { it.getLong("id") == id }

    fun conversation(id: Long): JSONObject? = synchronized(lock) { conversations.firstOrNull { it.getLong("id") == id } }

    /** The conversation as the app reads it: a pair chat is titled after the other member. */
    fun conversationJson(c: JSONObject): JSONObject = synchronized(lock) {
        val memberIds = c.getJSONArray("memberIds").let { a -> (0 until a.length()).map { a.getLong(it) } }
        val other = memberIds.filter { it != currentUserId }
        val paired = if (memberIds.size == 2) member(other.first()) else null
        val messages = c.getJSONArray("messages")
        JSONObject().put("id", c.getLong("id"))
            .put("title", paired?.let { "${it.getString("firstName")} ${it.getString("lastName")}" } ?: c.optString("title"))
            .put("avatarUrl", paired?.getString("avatarUrl") ?: c.optString("avatarUrl"))
            .put("pairedMember", paired ?: JSONObject.NULL)
            .put("memberCount", memberIds.size)
            .put("lastMessage", if (messages.length() > 0) messages.getJSONObject(messages.length() - 1) else JSONObject.NULL)
    }

    init {
        conversationRoutes()
        userRoutes()
        jira = JiraStub(this, seed.getJSONArray("jiraUsers"))
        billing = BillingStub(this, seed.getJSONObject("billing"), seed.getJSONArray("bundles"))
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
        const val PAGE_SIZE = 10

        /** A 2x2 grey PNG, served for every image. */
        val PNG: ByteArray = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGOYNm0BEDFAKAAyNgcx9hjF1gAAAABJRU5ErkJggg==")
    }
}
