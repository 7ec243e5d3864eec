/*
 * Turns each Conversation into a link row with a one-line title. It fills in the avatar, the title
 * and the last message as subtitle, and wires a tap to open that conversation's detail screen.
 */
package com.syrino.android.views.fragments.chat

import com.syrino.android.models.component.generic.LinkModel
import com.syrino.android.models.data.chat.Conversation
import com.syrino.android.views.adapters.component.ComponentAdapterBinder
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.generic.LinkComponent

/** A conversation row: its avatar, title and last message; a tap opens the conversation. */
class ConversationComponentBinder : ComponentAdapterBinder<Conversation> {
    /**
     * Every conversation item is accepted.
     */
    override fun canBind(data: Conversation) = true

    override fun createComponent() = LinkComponent(LinkModel().setTitleMaxLines(1))

    override fun populateComponent(component: BaseComponent<*, *>, data: Conversation) {
        val row = component as LinkComponent
        row.model.setLeftAvatarUrl(data.avatarUrl).setTitle(data.title).setSubtitle(data.lastMessageText)
        // The listener is set again on each populate, so a reused row opens the conversation it
        // shows now, not the one it was first bound to.
        row.setOnClickListener { BaseConversationDetailFragment.create(data).show() }
        row.model.markDirty()
    }
}
