package com.syrino.android.models.data.chat

import com.syrino.android.models.json.data.PersonThinData
import org.json.JSONObject
import java.io.Serializable

/**
 * A chat: with one member (pairedMember) or a group. A conversation that the server does not have
 * yet has id -1 and is new.
 */
class Conversation : Serializable {
    var id: Long = -1
        private set
    var title: String = ""
        private set
    var avatarUrl: String = ""
        private set
    var pairedMember: PersonThinData? = null
        private set
    var memberCount: Int = 0
        private set
    var lastMessageText: String = ""
        private set

    val isNew: Boolean
        get() = id < 0
    val isSingleUser: Boolean
        get() = pairedMember != null
    val isMultiUser: Boolean
        get() = !isSingleUser && memberCount > 1

    internal fun update(json: JSONObject): Conversation {
        id = json.getLong("id")
        title = json.optString("title")
        avatarUrl = json.optString("avatarUrl")
        pairedMember = json.optJSONObject("pairedMember")?.let { PersonThinData.fromJson(it) }
        memberCount = json.optInt("memberCount")
        lastMessageText = json.optJSONObject("lastMessage")?.optString("text") ?: ""
        return this
    }

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): Conversation = Conversation().update(json)
    }
}
