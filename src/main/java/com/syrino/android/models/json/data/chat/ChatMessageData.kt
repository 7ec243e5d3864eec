/*
 * One chat message read from its JSON in the constructor: id is required and throws when missing,
 * type defaults to text and the other fields to empty text, false, 0 or null.
 */
package com.syrino.android.models.json.data.chat

import com.syrino.android.models.json.data.PersonThinData
import org.json.JSONObject
import java.io.Serializable

/** A message: type is text, emoji, image, video, link or file. */
class ChatMessageData(json: JSONObject) : Serializable {
    val id: Long = json.getLong("id")
    val type: String = json.optString("type", "text")
    val text: String = json.optString("text")
    val url: String = json.optString("url")
    val fileName: String = json.optString("fileName")
    val isMine: Boolean = json.optBoolean("isMine")
    /**
     * Epoch milliseconds, as ChatSequencer passes it straight to Date.
     */
    val createdAt: Long = json.optLong("createdAt")
    val sender: PersonThinData? = json.optJSONObject("sender")?.let { PersonThinData.fromJson(it) }
}
