package com.syrino.android.models.json.data.jira

import org.json.JSONObject

/** What Jira answers for a created object: its id and key. */
class JiraObjectData(json: JSONObject) {
    val id: String = json.optString("id")
    val key: String = json.optString("key")
}
