/*
 * A user as a Jira reply describes one; each field falls back to empty text.
 */
package com.syrino.android.models.json.data.jira

import org.json.JSONObject

class JiraUserData(json: JSONObject) {
    val accountId: String = json.optString("accountId")
    val displayName: String = json.optString("displayName")
    val emailAddress: String = json.optString("emailAddress")
}
