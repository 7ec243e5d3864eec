/*
 * Parses one page of members; getJSONArray throws when items is missing, while each member's
 * fields fall back to defaults.
 */
package com.syrino.android.models.json.data

import org.json.JSONObject

/** One page of members: { "items": [ member, ... ] }. */
class ListData(val items: List<MemberData>) {
    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): ListData {
            val array = json.getJSONArray("items")
            return ListData((0 until array.length()).map { MemberData.fromJson(array.getJSONObject(it)) })
        }
    }
}
