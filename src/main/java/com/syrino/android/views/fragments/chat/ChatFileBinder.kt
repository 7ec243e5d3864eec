/*
 * Matches chat messages whose type is "file" and renders them with ChatFileComponent.
 * populateComponent copies the message model into the component's own model, then marks it dirty
 * so it redraws.
 */
package com.syrino.android.views.fragments.chat

import com.syrino.android.models.component.chat.detail.ChatComponentModel
import com.syrino.android.models.component.chat.detail.ChatMessageModel
import com.syrino.android.views.adapters.component.ComponentAdapterBinder
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.chat.detail.message.ChatFileComponent

class ChatFileBinder : ComponentAdapterBinder<ChatComponentModel>
{
    /**
     * Any item that is not a ChatMessageModel, or that has no message, never matches.
     */
    override fun canBind(data: ChatComponentModel): Boolean
    {
        (data as? ChatMessageModel)?.message?.let {
            return it.type == "file"
        }
        return false
    }

    override fun createComponent() = ChatFileComponent(ChatMessageModel())

    override fun populateComponent(
        component: BaseComponent<*, *>,
        data: ChatComponentModel)
    {
        val typedComponent = component as ChatFileComponent
        typedComponent.model.copy(data as ChatMessageModel)
        typedComponent.model.markDirty()
    }

    override fun toString() = "Chat File Binder"
}
