/*
 * Stand-in for Jira (not the real service): the REST routes JiraFiler calls, served by the stub
 * server under /jira. Users come from stubs/seed.json; created issues are kept in memory with real
 * keys (APP-1, APP-2...). Like Jira, it refuses a summary of 255 characters or more and an unknown
 * reporter.
 */
package com.syrino.stubs

import org.json.JSONArray
import org.json.JSONObject

class JiraStub(server: StubServer, private val users: JSONArray) {
    /** The issues filed, oldest first. */
    val issues: MutableList<JSONObject> = java.util.Collections.synchronizedList(ArrayList())

    init {
        server.route("GET", "/jira/rest/api/3/users/search") { StubServer.ok(users) }
        server.route("POST", "/jira/rest/api/3/issue") { request ->
            val fields = request.body!!.getJSONObject("fields")
            val reporter = fields.optJSONObject("reporter")?.optString("id")
            when {
                fields.optString("summary").length >= 255 -> StubServer.error(400, "Summary must be less than 255 characters.")
                (0 until users.length()).none { users.getJSONObject(it).getString("accountId") == reporter } ->
                    StubServer.error(400, "Reporter is not a user.")
                else -> {
                    val key = fields.getJSONObject("project").getString("key") + "-" + (issues.size + 1)
                    issues.add(JSONObject().put("key", key).put("fields", fields))
                    StubServer.ok(JSONObject().put("id", (10000 + issues.size).toString()).put("key", key))
                }
            }
        }
    }
}
