/*
 * A chat message bubble whose text is drawn at 40sp instead of the base 15sp.
 */
package com.syrino.android.views.component.chat.detail.message

import com.syrino.android.models.component.chat.detail.ChatMessageModel

/** An emoji, shown large. */
class ChatEmojiComponent(model: ChatMessageModel) : ChatMessageComponent<ChatEmojiComponent>(model) {
    override val textSizeSp = 40f
}
