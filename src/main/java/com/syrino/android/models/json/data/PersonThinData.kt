/*
 * A member's id, names and avatar as chat uses them, read from and written to JSON; id is required
 * and throws when missing, the other fields default to empty text.
 */
package com.syrino.android.models.json.data

import org.json.JSONObject
import java.io.Serializable

class PersonThinData(
    val id: Long,
    val firstName: String?,
    val lastName: String?,
    val avatarUrl: String
) : Serializable {
    val fullName: String
        get() = listOfNotNull(firstName, lastName).joinToString(" ").trim()

    fun toJson(): JSONObject = JSONObject().put("id", id).put("firstName", firstName).put("lastName", lastName).put("avatarUrl", avatarUrl)

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject) = PersonThinData(
            json.getLong("id"), json.optString("firstName"), json.optString("lastName"), json.optString("avatarUrl")
        )
    }
}
