/*
 * A chat message bubble whose text is the message's file name after a paperclip emoji.
 */
package com.syrino.android.views.component.chat.detail.message

import com.syrino.android.models.component.chat.detail.ChatMessageModel
import com.syrino.android.models.json.data.chat.ChatMessageData

/** A file, by its name. */
class ChatFileComponent(model: ChatMessageModel) : ChatMessageComponent<ChatFileComponent>(model) {
    override fun text(message: ChatMessageData): CharSequence = "📎 " + message.fileName
}
