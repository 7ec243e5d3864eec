/*
 * Parsed from a typing presence event: conversationId and user are required, so a malformed event
 * throws, and isTyping defaults to false.
 */
package com.syrino.android.models.json.data.chat

import com.syrino.android.models.json.data.PersonThinData
import org.json.JSONObject

/** Someone started or stopped typing in a conversation. */
class TypingEventData(val conversationId: Long, val user: PersonThinData, val isTyping: Boolean) {
    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject) = TypingEventData(
            json.getLong("conversationId"), PersonThinData.fromJson(json.getJSONObject("user")), json.optBoolean("isTyping")
        )
    }
}
