/*
 * A conversation row that shows one message; copy takes the other model's message reference and
 * returns this without re-rendering, which needs markDirty.
 */
package com.syrino.android.models.component.chat.detail

import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.json.data.chat.ChatMessageData

class ChatMessageModel : BaseComponentModel<ChatMessageModel>(), ChatComponentModel {
    var message: ChatMessageData? = null

    /** Shows other's message. */
    fun copy(other: ChatMessageModel): ChatMessageModel {
        message = other.message
        return this
    }
}
