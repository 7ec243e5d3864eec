/*
 * Holds one chat's server fields and its loaded messages, keeps them current from presence events,
 * and sends the chat commands. update copies server JSON into the fields and is where id leaves
 * -1, either when tryFetchingIfNew finds an existing chat or when sendMessage creates one. Each
 * listener setter stores its callback and calls listen, which registers the presence handlers once
 * per instance; the handlers match events by the current id. Listeners and the listening flag are
 * transient, so a deserialized copy has none and registers again when a listener is set.
 */
package com.syrino.android.models.data.chat

import com.syrino.android.managers.session.Presence
import com.syrino.android.models.data.Person
import com.syrino.android.models.data.content.DraftChat
import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.models.json.data.chat.ChatMessageData
import com.syrino.android.models.json.data.chat.TypingEventData
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler
import org.json.JSONObject
import java.io.Serializable

/**
 * A chat: with one member (pairedMember) or a group. A conversation that the server does not have
 * yet has id -1 and is new; its first message creates it.
 */
class Conversation : Serializable {
    var id: Long = -1
        private set
    var title: String = ""
        private set
    var avatarUrl: String = ""
        private set
    var pairedMember: PersonThinData? = null
        private set
    var memberCount: Int = 0
        private set
    var lastMessageText: String = ""
        private set

    /** The messages loaded so far, oldest first. */
    val messages = ArrayList<ChatMessageData>()
    var messagesLoaded = false
        private set

    @Transient private var newMessageListener: MNAction? = null
    @Transient private var removedMessageListener: MNAction? = null
    @Transient private var typingListener: MNConsumer<TypingEventData>? = null
    @Transient private var listening = false

    val isNew: Boolean
        get() = id < 0
    val isSingleUser: Boolean
        get() = pairedMember != null
    /**
     * A conversation with a paired member is never multi-user, even though beginWithMember sets
     * memberCount to 2.
     */
    val isMultiUser: Boolean
        get() = !isSingleUser && memberCount > 1

    internal fun update(json: JSONObject): Conversation {
        id = json.getLong("id")
        title = json.optString("title")
        avatarUrl = json.optString("avatarUrl")
        pairedMember = json.optJSONObject("pairedMember")?.let { PersonThinData.fromJson(it) }
        memberCount = json.optInt("memberCount")
        // The last message's text, or its file name when the text is blank; empty text when there
        // is no lastMessage.
        lastMessageText = json.optJSONObject("lastMessage")?.let { it.optString("text").ifBlank { it.optString("fileName") } } ?: ""
        return this
    }

    fun setNewMessageEventListener(listener: MNAction) {
        newMessageListener = listener
        listen()
    }

    fun setRemovedMessageEventListener(listener: MNAction) {
        removedMessageListener = listener
        listen()
    }

    fun setTypingEventListener(listener: MNConsumer<TypingEventData>) {
        typingListener = listener
        listen()
    }

    private fun listen() {
        // Only the first setter call registers handlers; later calls just replace a callback,
        // which the handlers read when an event arrives.
        if (listening) return
        listening = true
        Presence.addEventListener(MESSAGE_EVENT) { data ->
            if (data.getJSONObject("conversation").getLong("id") != id) return@addEventListener
            // addMessage skips known ids, so a message already added from a sendMessage reply does
            // not fire the listener again when its event arrives.
            if (addMessage(ChatMessageData(data.getJSONObject("message")))) newMessageListener?.run()
        }
        Presence.addEventListener(MESSAGE_REMOVED_EVENT) { data ->
            if (data.getLong("conversationId") == id && messages.removeAll { it.id == data.getLong("messageId") }) {
                removedMessageListener?.run()
            }
        }
        Presence.addEventListener(TYPING_EVENT) { data ->
            TypingEventData.fromJson(data).takeIf { it.conversationId == id }?.let { typingListener?.accept(it) }
        }
    }

    /** Adds a message once; false when it is already there. */
    private fun addMessage(message: ChatMessageData): Boolean {
        // Linear scan by id over the loaded messages.
        if (messages.any { it.id == message.id }) return false
        messages.add(message)
        // Takes the text only, so a file message with no text leaves this empty, unlike update.
        lastMessageText = message.text
        return true
    }

    fun fetchMessages(handler: SubscriptionHandler, onSuccess: MNConsumer<Int>, onError: MNConsumer<CommandError>) {
        NetworkPresenter.call(handler, "GET", "/conversations/$id/messages", null, { JSONObject(it).getJSONArray("items") }, { items ->
            messages.clear()
            for (i in 0 until items.length()) messages.add(ChatMessageData(items.getJSONObject(i)))
            messagesLoaded = true
            onSuccess.accept(items.length())
        }, onError)
    }

    fun clearMessages() {
        messages.clear()
        messagesLoaded = false
    }

    fun markRead(handler: SubscriptionHandler) {
        // A new conversation has no server id to mark; the reply and any error are ignored.
        if (!isNew) NetworkPresenter.call(handler, "POST", "/conversations/$id/read", JSONObject(), { it }, {}, {})
    }

    /** A new conversation asks the server whether one with its member exists already. */
    fun tryFetchingIfNew(handler: SubscriptionHandler, onDone: (isNew: Boolean) -> Unit) {
        val member = pairedMember
        // An existing conversation, or one without a paired member, answers at once with its
        // current state.
        if (!isNew || member == null) {
            onDone(isNew)
            return
        }
        // On success update sets the existing id, so onDone gets false; on error the conversation
        // stays new.
        NetworkPresenter.call(handler, "GET", "/conversations/with/${member.id}", null, { JSONObject(it) }, {
            update(it)
            onDone(isNew)
        }, { onDone(isNew) })
    }

    fun signalTyping(isTyping: Boolean) {
        if (!isNew) NetworkPresenter.call(null, "POST", "/conversations/$id/typing", JSONObject().put("isTyping", isTyping), { it }, {}, {})
    }

    fun sendMessage(handler: SubscriptionHandler, draft: DraftChat, onSuccess: () -> Unit, onError: (CommandError) -> Unit) {
        val attachment = draft.attachment
        val message = JSONObject().put("text", draft.text.trim())
            .put("type", if (attachment == null) "text" else if (attachment.isImage()) "image" else "file")
        attachment?.let { message.put("fileName", it.name).put("mimeType", it.mimeType).put("data", it.toBase64()) }
        // A new conversation is created by one POST carrying the member id and the first message;
        // an existing one posts the message to its own messages.
        val (path, body) = if (isNew) {
            "/conversations" to JSONObject().put("memberId", pairedMember?.id).put("message", message)
        } else {
            "/conversations/$id/messages" to message
        }
        NetworkPresenter.call(handler, "POST", path, body, { JSONObject(it) }, { reply ->
            update(reply.getJSONObject("conversation"))
            addMessage(ChatMessageData(reply.getJSONObject("message")))
            // Makes ChatSequencer's hasNext false, so it fetches no messages after this.
            messagesLoaded = true
            onSuccess()
        }, onError)
    }

    fun archive(handler: SubscriptionHandler, onDone: () -> Unit) {
        // Only success removes it from Conversations and calls onDone; errors are ignored.
        NetworkPresenter.call(handler, "POST", "/conversations/$id/archive", JSONObject(), { it }, {
            Conversations.remove(this)
            onDone()
        }, {})
    }

    companion object {
        const val MESSAGE_EVENT = "message"
        const val MESSAGE_REMOVED_EVENT = "message_removed"
        const val TYPING_EVENT = "typing"

        @JvmStatic
        fun fromJson(json: JSONObject): Conversation = Conversation().update(json)

        @JvmStatic
        fun empty(): Conversation = Conversation()

        /** A conversation with member that is new until the server says otherwise. */
        @JvmStatic
        fun beginWithMember(member: Person): Conversation = Conversation().apply {
            pairedMember = member.data
            title = member.fullName
            avatarUrl = member.data.avatarUrl
            // The member and the current member.
            memberCount = 2
        }
    }
}
