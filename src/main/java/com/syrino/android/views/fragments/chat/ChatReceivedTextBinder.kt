package com.syrino.android.views.fragments.chat

import com.syrino.android.models.component.chat.detail.ChatComponentModel
import com.syrino.android.models.component.chat.detail.ChatMessageModel
import com.syrino.android.views.adapters.component.ComponentAdapterBinder
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.chat.detail.message.ChatTextComponent

/** Binds others' text messages. */
class ChatReceivedTextBinder : ComponentAdapterBinder<ChatComponentModel> {
    override fun canBind(data: ChatComponentModel): Boolean =
        (data as? ChatMessageModel)?.message?.let { it.type == "text" && it.isMine == false } ?: false

    override fun createComponent() = ChatTextComponent(ChatMessageModel())

    override fun populateComponent(component: BaseComponent<*, *>, data: ChatComponentModel) {
        (component as ChatTextComponent).model.copy(data as ChatMessageModel).markDirty()
    }
}
