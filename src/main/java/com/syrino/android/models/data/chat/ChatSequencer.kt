/*
 * Turns a Conversation's loaded messages into the flat row list the component adapter shows,
 * adding a day heading whenever the formatted date changes. fetchNext has the conversation load
 * its messages from the server and then rebuilds the rows from them; create builds the rows once
 * so messages already loaded show at once. Rows are derived from conversation.messages and go
 * stale until rebuild runs after any change to that list.
 */
package com.syrino.android.models.data.chat

import com.syrino.android.models.component.chat.detail.ChatComponentModel
import com.syrino.android.models.component.chat.detail.ChatDayModel
import com.syrino.android.models.component.chat.detail.ChatMessageModel
import com.syrino.android.models.data.IndexablePageableModel
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.views.adapters.component.ComponentAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A conversation's messages as the rows the list shows: each day's heading, then its messages. */
class ChatSequencer private constructor(private val conversation: Conversation) : IndexablePageableModel<ChatComponentModel> {
    private val rows = ArrayList<ChatComponentModel>()

    override val hasNext: Boolean
        get() = !conversation.isNew && !conversation.messagesLoaded
    override val hasPrevious: Boolean
        get() = false
    override val count: Int
        get() = rows.size

    override fun clear() {
        conversation.clearMessages()
        rows.clear()
    }

    override fun fetchPrevious(handler: SubscriptionHandler, onSuccess: MNConsumer<Int>, onError: MNConsumer<CommandError>) {
        onSuccess.accept(0)
    }

    override fun fetchNext(handler: SubscriptionHandler, onSuccess: MNConsumer<Int>, onError: MNConsumer<CommandError>) {
        if (!hasNext) {
            onSuccess.accept(0)
            return
        }
        conversation.fetchMessages(handler, {
            rebuild()
            onSuccess.accept(it)
        }, onError)
    }

    override fun getItem(index: Int): ChatComponentModel = rows[index]

    override fun getLoadStrategy(): Int = ComponentAdapter.LOAD_NEXT

    /**
     * Iterates a copy, so a rebuild during iteration cannot disturb it.
     */
    override fun iterator(): Iterator<ChatComponentModel> = rows.toList().iterator()

    fun rebuild() {
        rows.clear()
        // Headings compare formatted day text: messages on Mon, Mon and Tue give heading Mon,
        // message, message, heading Tue, message.
        var day = ""
        val format = SimpleDateFormat("EEE, MMM d", Locale.getDefault())
        conversation.messages.forEach { message ->
            val messageDay = format.format(Date(message.createdAt))
            if (messageDay != day) rows.add(ChatDayModel(messageDay))
            day = messageDay
            rows.add(ChatMessageModel().apply { this.message = message })
        }
    }

    companion object {
        @JvmStatic
        fun create(conversation: Conversation) = ChatSequencer(conversation).also { it.rebuild() }
    }
}
