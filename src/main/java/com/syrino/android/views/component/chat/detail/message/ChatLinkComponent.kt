/*
 * A chat message bubble with the message text and URL on separate lines. Either part is left out
 * when blank, so a bare URL shows alone.
 */
package com.syrino.android.views.component.chat.detail.message

import com.syrino.android.models.component.chat.detail.ChatMessageModel
import com.syrino.android.models.json.data.chat.ChatMessageData

/** A link: its title above its address. */
class ChatLinkComponent(model: ChatMessageModel) : ChatMessageComponent<ChatLinkComponent>(model) {
    override fun text(message: ChatMessageData): CharSequence = listOf(message.text, message.url).filter { it.isNotBlank() }.joinToString("\n")
}
