/*
 * Member fields read leniently from JSON: every key is optional, with id falling back to -1 and
 * the strings to empty text, so a missing key never throws.
 */
package com.syrino.android.models.json.data

import org.json.JSONObject
import java.io.Serializable

class MemberData : Serializable {
    var id: Long = -1
    var avatarUrl: String = ""
    var firstName: String = ""
    var lastName: String = ""

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): MemberData = MemberData().apply {
            id = json.optLong("id", -1)
            avatarUrl = json.optString("avatarUrl")
            firstName = json.optString("firstName")
            lastName = json.optString("lastName")
        }
    }
}
