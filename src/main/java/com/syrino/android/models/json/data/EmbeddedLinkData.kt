package com.syrino.android.models.json.data

import org.json.JSONObject
import java.io.Serializable

/** A link on a profile: its title and address. */
class EmbeddedLinkData(val title: String, val url: String) : Serializable {
    fun toJson(): JSONObject = JSONObject().put("title", title).put("url", url)

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject) = EmbeddedLinkData(json.optString("title"), json.optString("url"))
    }
}
