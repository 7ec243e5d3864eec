/*
 * Tracks typists by user id from typing events: a typing event adds or replaces the entry, any
 * other removes it.
 */
package com.syrino.android.models.component.chat.detail

import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.models.json.data.chat.TypingEventData

/** Who is typing in the conversation now. */
class ChatTypingModel : BaseComponentModel<ChatTypingModel>() {
    /**
     * Keyed by id, so repeat events do not duplicate; insertion order is kept.
     */
    val typingUsers = LinkedHashMap<Long, PersonThinData>()

    val anyUsersTyping: Boolean
        get() = typingUsers.isNotEmpty()

    fun processTypingEvent(event: TypingEventData) {
        if (event.isTyping) typingUsers[event.user.id] = event.user else removeTypingUser(event.user)
    }

    fun removeTypingUser(user: PersonThinData) {
        typingUsers.remove(user.id)
    }
}
