/*
 * Keeps one shared, paged list of conversations for the list screen. fetchNext loads the page
 * numbered nextPage, appends the conversations not yet listed, advances the page and takes hasNext
 * from the reply; clear starts over from page 0. Once setConversationUpdatedListener has
 * registered for message events, each event updates or creates the matching conversation and moves
 * it to index 0. remove drops a conversation by id; it and the message handler both notify the
 * updated listener.
 */
package com.syrino.android.models.data.chat

import com.syrino.android.managers.session.Presence
import com.syrino.android.models.data.IndexablePageableModel
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.views.adapters.component.ComponentAdapter
import org.json.JSONObject

/**
 * The member's conversations, newest activity first, page by page. A new message moves its
 * conversation to the top and tells the updated listener.
 */
object Conversations : IndexablePageableModel<Conversation> {
    private val conversations = ArrayList<Conversation>()
    private var nextPage = 0
    private var updatedListener: MNAction? = null
    private val messageListener = MNConsumer<JSONObject> { onMessageEvent(it) }

    override var hasNext = true
        private set
    override val hasPrevious: Boolean
        get() = false
    override val count: Int
        get() = conversations.size

    override fun clear() {
        conversations.clear()
        nextPage = 0
        hasNext = true
    }

    override fun fetchPrevious(handler: SubscriptionHandler, onSuccess: MNConsumer<Int>, onError: MNConsumer<CommandError>) {
        // The list pages only forward, so asking for a previous page is an error.
        onError.accept(CommandError.badApplicationState())
    }

    override fun fetchNext(handler: SubscriptionHandler, onSuccess: MNConsumer<Int>, onError: MNConsumer<CommandError>) {
        if (!hasNext) {
            onSuccess.accept(0)
            return
        }
        // Captured so the reply can tell whether a clear() happened meanwhile.
        val page = nextPage
        NetworkPresenter.call(handler, "GET", "/conversations?page=$page", null, { JSONObject(it) }, { json ->
            // A clear() while this page loaded starts over: the page is stale.
            if (page != nextPage) return@call
            val items = json.getJSONArray("items")
            // A conversation that a new message brought in meanwhile is not added twice.
            for (i in 0 until items.length()) Conversation.fromJson(items.getJSONObject(i)).let { c -> if (conversations.none { it.id == c.id }) conversations.add(c) }
            nextPage++
            hasNext = json.optBoolean("hasNext")
            onSuccess.accept(items.length())
        }, onError)
    }

    override fun getItem(index: Int): Conversation = conversations[index]

    override fun getLoadStrategy(): Int = ComponentAdapter.LOAD_NEXT

    override fun iterator(): Iterator<Conversation> = conversations.toList().iterator()

    fun setConversationUpdatedListener(listener: MNAction?) {
        updatedListener = listener
        // Removing the same messageListener first keeps repeat calls from stacking registrations.
        Presence.removeEventListener(Conversation.MESSAGE_EVENT, messageListener)
        Presence.addEventListener(Conversation.MESSAGE_EVENT, messageListener)
    }

    internal fun remove(conversation: Conversation) {
        conversations.removeAll { it.id == conversation.id }
        updatedListener?.run()
    }

    /** Forget what a last app start loaded. */
    fun reset() {
        clear()
        // The message handler stays registered, so events still reorder the list but notify no one
        // until a listener is set again.
        updatedListener = null
    }

    private fun onMessageEvent(data: JSONObject) {
        val json = data.getJSONObject("conversation")
        // A listed conversation is updated in place (update returns it); otherwise a new one is
        // built, even if its page has not loaded yet.
        val conversation = conversations.firstOrNull { it.id == json.getLong("id") }?.update(json) ?: Conversation.fromJson(json)
        // Removes by identity; a no-op for a newly built conversation, which is then inserted at
        // the top.
        conversations.remove(conversation)
        conversations.add(0, conversation)
        updatedListener?.run()
    }
}
