/*
 * Shows text chat messages for one side of a conversation, with one binder instance per side
 * chosen by isMine. canBind matches a message by its type and owner, and populateComponent copies
 * the whole message model into a reused ChatTextComponent.
 */
package com.syrino.android.views.fragments.chat

import com.syrino.android.models.component.chat.detail.ChatComponentModel
import com.syrino.android.models.component.chat.detail.ChatMessageModel
import com.syrino.android.views.adapters.component.ComponentAdapterBinder
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.chat.detail.message.ChatTextComponent

/** Binds text messages: the member's own when [isMine] is true, others' when it is false. */
class ChatTextBinder(private val isMine: Boolean) : ComponentAdapterBinder<ChatComponentModel> {
    /**
     * Items that are not messages, and messages whose message is null, give false. Only type
     * "text" whose isMine equals this binder's flag matches, so two instances divide mine from
     * others'.
     */
    override fun canBind(data: ChatComponentModel): Boolean =
        (data as? ChatMessageModel)?.message?.let { it.type == "text" && it.isMine == isMine } ?: false

    override fun createComponent() = ChatTextComponent(ChatMessageModel())

    override fun populateComponent(component: BaseComponent<*, *>, data: ChatComponentModel) {
        (component as ChatTextComponent).model.copy(data as ChatMessageModel).markDirty()
    }
}
