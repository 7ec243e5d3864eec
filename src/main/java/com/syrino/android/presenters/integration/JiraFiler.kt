/*
 * Sends requests to Jira's REST API through NetworkPresenter.request, so they run on its
 * background threads and their results arrive on the main looper, only while the handler's view is
 * available. Each call appends a fixed API path to the base URL and turns the response text into
 * data objects; any failure, including a parse error, reaches onError as a CommandError.
 */
package com.syrino.android.presenters.integration

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.models.data.BugReport
import com.syrino.android.models.json.data.jira.JiraObjectData
import com.syrino.android.models.json.data.jira.JiraUserData
import com.syrino.android.models.utils.SharedPrefUtil
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler
import org.json.JSONArray
import org.json.JSONObject

/** Files bugs to Jira's REST API, at a base URL that is a setting. */
object JiraFiler {
    /** SharedPrefUtil key that overrides the Jira base URL from resources. */
    const val BASE_URL_KEY = "jira_base_url"

    /**
     * A blank stored value falls back to the resource string, so clearing the setting restores the
     * default URL.
     */
    private fun baseUrl() = SharedPrefUtil.getString(BASE_URL_KEY).ifBlank { getString(R.string.jira_base_url) }

    @JvmStatic
    fun getUserList(handler: SubscriptionHandler, onSuccess: (List<JiraUserData>) -> Unit, onError: (CommandError) -> Unit) {
        // The response must be a JSON array, which maps in order to one JiraUserData per element;
        // an empty array gives an empty list.
        NetworkPresenter.request(handler, baseUrl() + "/rest/api/3/users/search", "GET", null, { text ->
            JSONArray(text).let { users -> (0 until users.length()).map { JiraUserData(users.getJSONObject(it)) } }
        }, onSuccess, onError)
    }

    @JvmStatic
    fun fileBug(handler: SubscriptionHandler, report: BugReport, onSuccess: (JiraObjectData) -> Unit, onError: (CommandError) -> Unit) {
        // The report builds the issue fields from the project key in resources, and the created
        // issue's JSON is parsed into JiraObjectData.
        val body = JSONObject().put("fields", report.toJiraFields(getString(R.string.jira_project_key)))
        NetworkPresenter.request(handler, baseUrl() + "/rest/api/3/issue", "POST", body, { JiraObjectData(JSONObject(it)) }, onSuccess, onError)
    }
}
