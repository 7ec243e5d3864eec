/*
 * Loads the presence member list of a space or conversation in one network fetch and reorders it
 * as presence updates arrive. fetchNext calls NetworkPresenter once; appendFetchedMembers adds the
 * results and clears hasNext, so later calls report 0 without touching the network until clear
 * resets the model. After registerPresenceMonitoring, each Presence update goes through
 * onPresenceData to promoteOnlineMember, which moves an online member to the front and calls
 * dataChangedHandler. unregisterPresenceMonitoring must follow to detach the same callback.
 */
package com.syrino.android.models.data.people

import com.syrino.android.managers.session.Presence
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.IndexablePageableModel
import com.syrino.android.models.data.chat.Conversation
import com.syrino.android.models.data.shared.AvatarMember
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.PresenceData
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.views.adapters.component.ComponentAdapter

import timber.log.Timber

class MemberPresence private constructor(private val spaceId: Long, private val tagId: Long) :
    IndexablePageableModel<AvatarMember> {
    private val memberList: MutableList<AvatarMember> = ArrayList()
    private var dataChangedHandler: MNAction? = null
    /**
     * Starts true so the first fetchNext goes to the network; only clear sets it back to true.
     */
    override var hasNext = true
        private set
    /**
     * Kept in a field so that register and unregister pass the same instance to Presence.
     */
    private val callback = MNConsumer<PresenceData> { data -> onPresenceData(data) }

    override val hasPrevious: Boolean
        get() = false

    override val count: Int
        get() = memberList.size

    override fun clear() {
        memberList.clear()
        hasNext = true
    }

    override fun fetchPrevious(
        handler: SubscriptionHandler,
        onSuccess: MNConsumer<Int>,
        onError: MNConsumer<CommandError>
    ) {
        Timber.e("Not Supported: Fetch Previous Invoked")
        // Backward paging is not offered, so this path always reports a bad-application-state
        // error.
        MNCallback.safeInvoke(onError, CommandError.badApplicationState())
    }

    override fun fetchNext(
        handler: SubscriptionHandler,
        onSuccess: MNConsumer<Int>,
        onError: MNConsumer<CommandError>
    ) {
        if (!hasNext) {
            Timber.d("Member Presence has been loaded. Nothing more to paginate.")
            // Success with a count of 0 tells the caller that paging has ended.
            MNCallback.safeInvoke(onSuccess, 0)
            return
        }
        NetworkPresenter.getSpacePresenceMembers(
            handler,
            spaceId,
            tagId,
            { data -> appendFetchedMembers(onSuccess, data) }) { error ->
            reportFetchError(
                onError,
                error
            )
        }
    }

    private fun appendFetchedMembers(onSuccess: MNConsumer<Int>, result: ListData) {
        Timber.d("Fetched " + result.items.size + " Members...")
        // A single response is treated as the whole list, so paging stops whatever the item count,
        // even on an empty result.
        hasNext = false
        val newlyFetchedMembers = result.items
            .map { json -> AvatarMember.createForMember(json) }
        memberList.addAll(newlyFetchedMembers)
        MNCallback.safeInvoke(onSuccess, result.items.size)
    }

    private fun reportFetchError(onError: MNConsumer<CommandError>, error: CommandError) {
        Timber.e("Could not perform member presence fetch: " + error.message)
        MNCallback.safeInvoke(onError, error)
    }

    override fun getItem(index: Int): AvatarMember {
        return memberList[index]
    }

    override fun getLoadStrategy(): Int {
        // Load-once matches the single fetch that fetchNext performs.
        return ComponentAdapter.LOAD_ONCE
    }

    fun setDataChangedHandler(handler: MNAction?) {
        dataChangedHandler = handler
    }

    override fun iterator(): Iterator<AvatarMember> {
        return object : Iterator<AvatarMember> {
            /**
             * The iterator reads memberList directly, so it walks the current order, including any
             * promotions already applied.
             */
            var index = 0
            override fun hasNext(): Boolean {
                return index < memberList.size
            }

            override fun next(): AvatarMember {
                return memberList[index++]
            }
        }
    }

    fun registerPresenceMonitoring() {
        Presence.registerCallback(callback)
    }

    fun unregisterPresenceMonitoring() {
        Presence.unregisterCallback(callback)
    }

    private fun onPresenceData(payload: PresenceData) {
        promoteOnlineMember(payload)
    }

    // Moves a member who just came online to the top of the list
    private fun promoteOnlineMember(data: PresenceData) {
        if (data.isOnline) {
            // The member is matched by id, and only the first match is moved.
            val tile = memberList.firstOrNull { it.id == data.id }
            if (tile != null) {
                memberList.remove(tile)
                memberList.add(0, tile)
            }
            // The handler runs for every online update, even when no matching member was found and
            // the order did not change.
            MNCallback.safeInvoke(dataChangedHandler)
        }
    }

    companion object {
        @JvmStatic
        fun empty(): MemberPresence {
            // An id of -1 for both space and tag gives a model tied to no space.
            return MemberPresence(-1, -1)
        }

        @JvmStatic
        fun createForNetwork(): MemberPresence {
            return MemberPresence(Community.current().id, -1)
        }

        @JvmStatic
        fun createForConversation(conversation: Conversation): MemberPresence {
            // A pair chat still gets a model; it only logs a warning. The conversation id is
            // passed as the space id, with no tag.
            if (conversation.isSingleUser) {
                Timber.w("Member presence model was created for a pair chat!")
            }
            return MemberPresence(conversation.id, -1)
        }
    }
}
