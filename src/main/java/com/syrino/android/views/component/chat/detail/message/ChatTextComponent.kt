package com.syrino.android.views.component.chat.detail.message

import com.syrino.android.models.component.chat.detail.ChatMessageModel

/** A text message. */
class ChatTextComponent(model: ChatMessageModel) : ChatMessageComponent<ChatTextComponent>(model)
