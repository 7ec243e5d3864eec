/*
 * Builds a bug report and hands it to onReady. It first checks the reporter and title, then joins
 * the description with optional app, device and system lines. toJiraFields wraps the report as an
 * issue-tracker fields object of type Bug in the given project.
 */
package com.syrino.android.models.data

import android.os.Build
import com.syrino.android.managers.app.AppUtil
import org.json.JSONObject

/** A bug to file: who reports it, what it is, and the app's state when it was reported. */
class BugReport private constructor(val reporterId: String, val title: String, val description: String) {
    fun toJiraFields(projectKey: String): JSONObject = JSONObject()
        .put("project", JSONObject().put("key", projectKey))
        .put("issuetype", JSONObject().put("name", "Bug"))
        .put("summary", title)
        .put("description", description)
        .put("reporter", JSONObject().put("id", reporterId))

    companion object {
        /** Throws IllegalArgumentException without a reporter or a title. */
        @JvmStatic
        fun generate(
            reporterId: String,
            title: String,
            description: String,
            includeAppVersion: Boolean,
            includeDevice: Boolean,
            includeSystem: Boolean,
            onReady: (BugReport) -> Unit
        ) {
            require(reporterId.isNotBlank()) { "Choose who reports the bug" }
            require(title.isNotBlank()) { "The bug needs a title" }
            // A blank description and any part not asked for are dropped. The rest are joined with
            // a blank line, so includeDevice alone with a blank description gives just the Device
            // line.
            val details = listOfNotNull(
                description.ifBlank { null },
                if (includeAppVersion) "App: ${AppUtil.getFullVersionInfo()}" else null,
                if (includeDevice) "Device: ${Build.MANUFACTURER} ${Build.MODEL}" else null,
                if (includeSystem) "Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})" else null
            )
            // onReady runs on the caller's thread before generate returns.
            onReady(BugReport(reporterId, title, details.joinToString("\n\n")))
        }
    }
}
