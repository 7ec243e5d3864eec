/*
 * Whether one member is online; id is required and isOnline defaults to false.
 */
package com.syrino.android.models.json.data

import org.json.JSONObject

class PresenceData(val id: Long, val isOnline: Boolean) {
    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject) = PresenceData(json.getLong("id"), json.optBoolean("isOnline"))
    }
}
