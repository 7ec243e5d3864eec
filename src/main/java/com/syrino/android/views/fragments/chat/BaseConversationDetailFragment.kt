/*
 * Shows one chat conversation as a component screen with a title bar, an avatar header, a presence
 * avatar bar for multi-user conversations, the message list, a typing indicator and a composer.
 * onSetupComponents reads the conversation argument and wires its event listeners. It then builds
 * a ChatSequencer over the conversation and a ComponentAdapter that renders the sequencer's items
 * through the registered binders. Later changes follow one order: rebuild the sequencer, notify
 * the adapter, then refresh the header or scroll. A new conversation first shows a spinner while
 * it is fetched, and DraftChat is cleared on opening and after each successful send.
 */
package com.syrino.android.views.fragments.chat

import android.app.Activity
import android.content.Intent
import android.view.Gravity

import androidx.recyclerview.widget.LinearLayoutManager

import com.syrino.android.R
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.toDebugString
import com.syrino.android.managers.app.AppUtil
import com.syrino.android.models.component.chat.detail.ChatComponentModel
import com.syrino.android.models.component.chat.detail.ChatTypingModel
import com.syrino.android.models.component.content.shared.ComposerBarModel
import com.syrino.android.models.component.generic.AvatarBarModel
import com.syrino.android.models.component.generic.ContainerModel
import com.syrino.android.models.component.generic.IconGroupModel
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.component.generic.TextModel
import com.syrino.android.models.component.headers.AvatarHeaderModel
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.component.subcomponent.title.AvatarGutterModel
import com.syrino.android.models.component.subcomponent.title.IconGutterModel
import com.syrino.android.models.constants.HorizontalAlignmentStyle
import com.syrino.android.models.data.FileInfo
import com.syrino.android.models.data.Person
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.chat.ChatSequencer
import com.syrino.android.models.data.chat.Conversation
import com.syrino.android.models.data.content.DraftChat
import com.syrino.android.models.data.people.MemberPresence
import com.syrino.android.models.data.shared.Avatar
import com.syrino.android.models.data.shared.AvatarMember
import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.models.json.data.chat.TypingEventData
import com.syrino.android.models.utils.IdFactory
import com.syrino.android.models.utils.MNColor
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.adapters.component.ComponentAdapter
import com.syrino.android.views.component.chat.detail.ChatTypingComponent
import com.syrino.android.views.component.content.shared.ComposerBarComponent
import com.syrino.android.views.component.generic.AvatarBarComponent
import com.syrino.android.views.component.generic.ContainerComponent
import com.syrino.android.views.component.generic.IconGroupComponent
import com.syrino.android.views.component.generic.PlaceholderComponent
import com.syrino.android.views.component.generic.RecyclerComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.component.headers.AvatarHeaderComponent
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog
import com.syrino.android.views.fragments.SpaceMembersFragment
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.fragments.profile.ProfileFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.navigation.SingleInstanceNavigation
import com.syrino.android.views.utils.DialogUtil
import com.syrino.android.views.widgets.ChatDecoration

import timber.log.Timber

@PopupNavigation
@SingleInstanceNavigation
open class BaseConversationDetailFragment
    : FullComponentFragment()
{
    // These component instances are created with the fragment, configured once in
    // onSetupComponents, and then reused by updateHeader and the event handlers for the fragment's
    // whole life.
    private val titleComponent = TitleComponent(TitleModel.createFor(this))
    private val avatarHeaderComponent = AvatarHeaderComponent(AvatarHeaderModel())
    private val avatarBarComponent = AvatarBarComponent(AvatarBarModel())
    private val loadingPlaceholder = PlaceholderComponent.whiteSpinnerPlaceholder()
    private val recyclerComponent = RecyclerComponent(RecyclerModel())
    private val typingIndicator = ChatTypingComponent(ChatTypingModel())
    private val composerBar = ComposerBarComponent(ComposerBarModel())

    // All three are assigned in onSetupComponents. Any use before that throws
    // UninitializedPropertyAccessException, so onResume, the listeners and the decoration all
    // depend on setup having run first.
    private lateinit var adapter: ComponentAdapter<ChatComponentModel>
    private lateinit var sequencer: ChatSequencer
    private lateinit var conversation: Conversation

    // True until the first post-fetch callback. scrollAfterFetch uses it to tell the first loaded
    // page, which scrolls and marks read, from every later fetch.
    private var pendingInitialScroll = true

    companion object {
        /**
         * Attaches the conversation as the "conversation" argument, which onSetupComponents reads
         * back through getArgumentSafe.
         */
        @JvmStatic
        fun create(conversation: Conversation) = BaseConversationDetailFragment().apply {
            HackUtil.attachFragmentArg(this, "conversation", conversation)
        }

        @JvmStatic
        fun launchForMember(member: Person) = create(Conversation.beginWithMember(member)).show()

        @JvmStatic
        fun launchForMember(member: PersonThinData) = launchForMember(Person.create(member))
    }

    // Runs the base handling first, then tells the adapter that every row changed, so all visible
    // rows are bound again.
    override fun onUpdateFragmentView(intent: Intent?)
    {
        super.onUpdateFragmentView(intent)
        adapter.notifyDataSetChanged()
    }

    // Both checks read the live RecyclerView: -1 asks whether it can still move toward the top,
    // and 1 asks whether it can move toward the bottom.
    override fun canScrollUp(): Boolean = recyclerComponent.recycler.canScrollVertically(-1)
    override fun canScrollDown(): Boolean = recyclerComponent.recycler.canScrollVertically(1)

    // Each time the screen resumes, it marks the conversation read and rebuilds the sequencer
    // before notifying, so the adapter reads the rebuilt items.
    override fun onResume()
    {
        super.onResume()
        conversation.markRead(this)
        sequencer.rebuild()
        adapter.notifyDataSetChanged()
    }

    override fun onSetupComponents()
    {
        setBackgroundColor(MNColor.grey_1)
        // Falls back to Conversation.empty() when the argument is missing, so the rest of setup
        // always has a conversation to configure.
        conversation = getArgumentSafe("conversation", Conversation.empty())
        // These handlers read sequencer and adapter, which are only assigned a few lines below.
        // Events for a screen whose view is gone are dropped.
        conversation.setNewMessageEventListener { if (isViewAvailable()) handleNewMessage(conversation) }
        conversation.setRemovedMessageEventListener { if (isViewAvailable()) handleRemovedMessage() }
        conversation.setTypingEventListener { if (isViewAvailable()) handleTypingEvent(it) }

        // Clears the draft before the composer's setDraft(DraftChat.current()) further down, so
        // each opening starts the composer from the cleared draft.
        DraftChat.clear()
        sequencer = ChatSequencer.create(conversation)
        adapter = ComponentAdapter.create(this, sequencer, requireContext())
        // After a successful fetch, the adapter passes the fetched count to scrollAfterFetch. A
        // failed fetch shows an error dialog that leaves the screen.
        adapter.setPostFetchEventHandlers(
            { scrollAfterFetch(adapter, it.toInt()) },
            { showFetchError(it) }
        )
        // Each item is rendered by whichever registered binder's canBind accepts it. The two text
        // binders differ only by their boolean flag.
        adapter.registerComponentBinder(ChatTextBinder(false))
        adapter.registerComponentBinder(ChatTextBinder(true))
        adapter.registerComponentBinder(ChatDayBinder())
        adapter.registerComponentBinder(ChatEmojiBinder())
        adapter.registerComponentBinder(ChatThumbnailBinder())
        adapter.registerComponentBinder(ChatLinkBinder())
        adapter.registerComponentBinder(ChatFileBinder())

        // A new conversation starts with an empty title. A multi-user one shows avatar and title
        // without shadow, and any other shows them with shadow. updateHeader redoes this choice
        // whenever it runs.
        titleComponent.model.apply {
            when {
                conversation.isNew == true -> {
                    clearTitle()
                    toggleShadow(false)
                }
                conversation.isMultiUser == true -> {
                    setAvatarTitle(conversation.avatarUrl, conversation.title)
                    toggleShadow(false)
                }
                else -> {
                    setAvatarTitle(conversation.avatarUrl, conversation.title)
                    toggleShadow(true)
                }
            }
            setCustomStyle(MNColor.grey_2, false)
            setColorStyle(201)
            setCornerStyle(0)

            // Only single-user conversations get the more icon, because openMoreMenu relies on
            // pairedMember being present.
            if (conversation.isSingleUser == true) {
                setPrimaryRightIcon(R.drawable.more_24, ::openMoreMenu)
            }
        }
        titleComponent.attachToFragment(this)

        // The header starts hidden. updateHeader reveals it only while the conversation is still
        // new.
        avatarHeaderComponent.model.apply {
            setTitle(conversation.title)

            setAvatarUrl(conversation.avatarUrl)
            gone()
        }
        addHeaderComponent(avatarHeaderComponent)

        // The bar stays busy until the first presence fetch succeeds or fails. After that,
        // presence changes only mark it dirty so it redraws.
        if (conversation.isMultiUser == true) {
            avatarBarComponent.model.apply {
                markBusy()
                setShowFullName(false)
                setShowSeeMore(true)
                setBackgroundColor(MNColor.grey_2)

                val presenceSource = MemberPresence.createForConversation(conversation)
                presenceSource.setDataChangedHandler { refreshAvatarBar() }
                presenceSource.registerPresenceMonitoring()
                presenceSource.fetchNext(
                    this@BaseConversationDetailFragment,
                    { onPresenceUpdated(it.toInt()) },
                    { onPresenceError(it) }
                )
                setDataSource(presenceSource)

                setOnAvatarClickListener { _, avatar -> openAvatarProfile(avatar) }
                setOnSeeMoreClickListener { showMemberSearch() }
            }

            addHeaderComponent(avatarBarComponent)
        }

        recyclerComponent.apply {
            // With stackFromEnd the list fills from the bottom, so a short conversation sits
            // against the composer instead of the top.
            setLayoutManager(
                LinearLayoutManager(this@BaseConversationDetailFragment.context)
                    .also {
                        it.stackFromEnd = true
                    }
            )
            // The decoration reads the same adapter and sequencer, which is why both are assigned
            // before this point.
            addItemDecoration(ChatDecoration(adapter, sequencer))
            model.apply {
                setMatchParentHeight(true)
                recyclerComponent.withHorizontalMarginsRes(R.dimen.pixel_16dp)
                // Shown only when the list has no items, and pinned to the top of the body instead
                // of centered.
                setEmptyStateComponent(createEmptyStateComponent())
                alignEmptyStateComponentToParentTop()
                isSwipeToRefreshEnabled = false
            }
        }
        addBodyComponent(recyclerComponent)

        // Hidden until handleTypingEvent finds at least one user typing.
        typingIndicator.model.apply {
            this.gone()
        }
        addFooterComponent(typingIndicator)

        composerBar.model.apply {
            setSupportAtMentions(false)
            setSupportFileAttachments(false)
            // A single-user conversation addresses the paired member's first name, or an empty
            // string when there is none. Other conversations address the conversation title.
            val toName = when {
                conversation.isSingleUser == true -> conversation.pairedMember?.firstName.orEmpty()
                else -> conversation.title
            }
            setDraft(DraftChat.current())
            setContrastStyle(0)
            setCommitButtonTextRes(R.string.send)
            setHintText(getStringTemplate(R.string.message_hint_recipient_template, toName))
            setOnAttachImageClickListener { _, callback -> pickImage(callback) }
            setOnAttachFileClickListener { _, callback -> pickFile(callback) }
            // Commit marks the composer busy and sends. onSendComplete clears the busy state on
            // both the success path and the error-dialog path.
            setOnCommitClickListener { onComposerCommit(it) }
            setOnTypingListener { model, isTyping -> signalTyping(model, isTyping) }
        }
        addFooterComponent(composerBar)

        // Runs after every component is added, because it may swap in the loading placeholder and
        // it calls updateHeader on the configured components.
        setupMessageList()
    }

    // Builds the empty-list card as a centered chat icon over a greeting. Single-user
    // conversations get the say-hello text with the member's first name, or the title when there
    // is no paired member. Others get the welcome text with the title.
    private fun createEmptyStateComponent(): ContainerComponent = ContainerComponent(
        ContainerModel()
            .setGrey2Color()
    )
        .setStyle(20)
        .withPaddingRes(R.dimen.pixel_15dp)
        .withMarginsRes(R.dimen.pixel_15dp)
        .setAsFullWidth()
        .also {
            // Icon
            it.addChild(
                IconGroupComponent(
                    IconGroupModel()
                        .setIconGravity(Gravity.CENTER)
                        .addIconResId(R.drawable.chat_fill_24)
                )
                    .setSize(32)
                    .setColor(1)
                    .withBottomMargin(getDp(R.dimen.pixel_10dp))
            )

            // Message
            it.addChild(
                TextComponent(
                    TextModel()
                        .setText(
                            when {
                                conversation.isSingleUser == true -> getStringTemplate(R.string.say_hello_template, conversation.pairedMember?.firstName ?: conversation.title)
                                else -> getStringTemplate(R.string.welcome_chat_template, conversation.title)
                            }
                        )
                )
                    .setHorizontalAlignment(HorizontalAlignmentStyle.CENTER)
                    .withHorizontalMargins(getDp(R.dimen.pixel_50dp))
                    .withBottomMargin(getDp(R.dimen.pixel_10dp))
                    .setStyle(3145728)
            )
        }

    // A new conversation hides the list, adds the spinner and starts a fetch. An existing one gets
    // the adapter attached and the header set straight away.
    private fun setupMessageList()
    {
        if (conversation.isNew == true) {
            recyclerComponent.model.gone()
            addBodyComponent(loadingPlaceholder)
            conversation.tryFetchingIfNew(this) { onConversationFetched(it) }
        } else {
            recyclerComponent.setAdapter(adapter)
            updateHeader()
        }
    }

    // If the conversation is no longer new after fetching, the list is revealed only after
    // forceRefresh succeeds. On failure the error dialog leaves the screen. A conversation that is
    // still new shows its empty list immediately.
    private fun onConversationFetched(isNew: Boolean)
    {
        // The adapter is attached on both paths, so the list has its data source before it is made
        // visible.
        recyclerComponent.setAdapter(adapter)

        if (!conversation.isNew) {
            adapter.forceRefresh({
                removeBodyComponent(loadingPlaceholder)
                recyclerComponent.model.toggleGone(false)

                updateHeader()
            }, {
                showFetchError(it)
            })
        } else {
            removeBodyComponent(loadingPlaceholder)
            recyclerComponent.model.toggleGone(false)

            updateHeader()
        }
    }

    // While the conversation is new, the large avatar header carries title and avatar, and the
    // toolbar title stays cleared. Once it exists, the toolbar shows avatar and title and the
    // header is hidden. Only single-user conversations get a profile tap, from the header or the
    // title gutter.
    private fun updateHeader()
    {
        if (conversation.isNew == true) {
            avatarHeaderComponent.model.apply {
                setTitle(conversation.title)
                setAvatarUrl(conversation.avatarUrl)
                if (conversation.isSingleUser) {
                    setOnClickHandler { openProfileFromHeader(it) }
                }
                toggleGone(false)
                markDirty()
            }
            titleComponent.model.apply {
                clearTitle()
                markDirty()
            }
        } else {
            when {
                conversation.isMultiUser == true -> {
                    titleComponent.model.apply {
                        setAvatarTitle(conversation.avatarUrl, conversation.title)
                        toggleShadow(false)
                        markDirty()
                    }
                }
                else -> {
                    titleComponent.model.apply {
                        setAvatarTitle(conversation.avatarUrl, conversation.title, { openProfileFromGutter(it) })
                        toggleShadow(true)
                        markDirty()
                    }
                }
            }

            avatarHeaderComponent.model.toggleGone(true)
        }
    }

    // Does nothing when the conversation has no paired member; the same holds for the gutter
    // variant below.
    private fun openProfileFromHeader(model: AvatarHeaderModel)
    {
        conversation.pairedMember?.let {
            ProfileFragment.createForUser(it.id).show()
        }
    }

    private fun openProfileFromGutter(model: AvatarGutterModel)
    {
        conversation.pairedMember?.let {
            ProfileFragment.createForUser(it.id).show()
        }
    }

    // Rebuilds before notifying, so the removed message is gone from the items the adapter reads.
    private fun handleRemovedMessage()
    {
        sequencer.rebuild()
        adapter.notifyDataSetChanged()
    }

    // The header is refreshed because updateHeader branches on isNew, which may have changed by
    // the time a message arrives.
    private fun handleNewMessage(conversation: Conversation)
    {
        sequencer.rebuild()
        adapter.notifyDataSetChanged()
        updateHeader()

        // Stay pinned to the bottom when a message arrives while already at the bottom
        if (!recyclerComponent.recycler.canScrollVertically(1)) {
            scrollToEnd()
        }

        // The conversation is marked read even when the list did not scroll to the new message.
        conversation.markRead(this)
    }

    private fun handleTypingEvent(eventData: TypingEventData)
    {
        // Shows the indicator only while the model reports any user typing, after applying this
        // event.
        typingIndicator.model.let {
            it.processTypingEvent(eventData)
            it.toggleGone(!it.anyUsersTyping)
            it.markDirty()

            /*
                Our typing event might be lost/dropped - we use this to clear the user in
                a max of 30 seconds.
             */
            AppUtil.runAfterDelay(30_000) {
                it.removeTypingUser(eventData.user)
                it.toggleGone(!it.anyUsersTyping)
                it.markDirty()
            }
        }
    }

    private fun signalTyping(composerModel: ComposerBarModel, isTyping: Boolean)
    {
        conversation.signalTyping(isTyping)
    }

    private fun refreshAvatarBar()
    {
        avatarBarComponent.model.markDirty()
    }

    // The first presence page has arrived, so the bar is redrawn and the busy state set during
    // setup is cleared.
    private fun onPresenceUpdated(count: Int)
    {
        avatarBarComponent.model.let {
            it.markDirty()
            it.markIdle()
        }
    }

    // A presence error only clears the busy state, and the bar keeps whatever it already shows.
    private fun onPresenceError(it: CommandError)
    {
        avatarBarComponent.model.markIdle()
    }

    // Only member avatars open a profile. Any other avatar kind, or a member without data, is
    // ignored.
    private fun openAvatarProfile(avatar: Avatar)
    {
        (avatar as? AvatarMember)?.memberData?.let {
            ProfileFragment.createForUser(it.id).show()
        }
    }

    // The first fetch jumps to count + 3 and marks the conversation read, so 20 fetched items
    // scroll to position 23. Later fetches use count + childCount - 2: 20 items with 8 laid-out
    // children give 26, and with no layout manager the result is 18.
    private fun scrollAfterFetch(thisAdapter: ComponentAdapter<*>, count: Int)
    {
        if (pendingInitialScroll) {
            pendingInitialScroll = false
            recyclerComponent.recycler.scrollToPosition(count + 3)
            conversation.markRead(this)
        } else {
            recyclerComponent.recycler.scrollToPosition(count + (recyclerComponent.recycler.layoutManager?.childCount ?: 0) - 2)
        }

        thisAdapter.notifyDataSetChanged()
    }

    // Every fetch error shows a dialog, and the dialog's callback navigates back off this screen.
    private fun showFetchError(it: CommandError)
    {
        DialogUtil.showError(it) {
            goBack()
        }
    }

    // Uses the sequencer's item count as the target position, so the sequencer must be rebuilt
    // first for the count to include new messages.
    private fun scrollToEnd()
    {
        recyclerComponent.recycler.smoothScrollToPosition(sequencer.count)
    }

    // Sends the current draft. onComplete runs after the success handling, or after the error
    // dialog's callback, so the caller's busy state is released on both paths.
    private fun sendMessage(onComplete: MNAction)
    {
        conversation.sendMessage(this, DraftChat.current(), {
            onMessageSent(onComplete)
        }, {
            showSendError(onComplete, it)
        })
    }

    private fun goBack() = FragmentNavigator.handleBackPressed()

    private fun showSendError(onComplete: MNAction, error: CommandError)
    {
        DialogUtil.showError(error) { onSendErrorDismissed(onComplete) }
    }

    private fun onSendErrorDismissed(onComplete: MNAction)
    {
        MNCallback.safeInvoke(onComplete)
    }

    // Rebuilds the list and clears the draft, then resets the composer to the cleared draft before
    // refreshing the header. The scroll is posted so it runs on a later pass of the message loop,
    // after these updates.
    private fun onMessageSent(onComplete: MNAction)
    {
        sequencer.rebuild()
        DraftChat.clear()
        composerBar.model.let {
            it.setDraft(DraftChat.current())
            it.markDirty()
        }
        updateHeader()

        post { scrollToEnd() }

        MNCallback.safeInvoke(onComplete)
    }

    /**
     * Component Handlers
     */

    private fun openMoreMenu(it: IconGutterModel)
    {
        // Precondition: the conversation has a paired member. This handler is only attached for
        // single-user conversations.
        DialogUtil.showConversationMoreMenu(Person.create(conversation.pairedMember!!), conversation.id) { optionSelected -> handleMoreMenuOption(optionSelected) }
    }

    private fun showMemberSearch()
    {
        // Opens the member list for a space built from the current network, titled with the
        // find-a-member string.
        val title = com.syrino.android.extensions.getString(R.string.find_a_member)
        SpaceMembersFragment.newInstance(
            SpaceInfo.createFromCurrentNetwork(),
            title,
            true
        ).show()
    }

    // Only a chosen file that is an image reaches the callback. A non-image or an empty choice
    // leaves it uncalled.
    private fun pickImage(callback: MNConsumer<FileInfo?>)
    {
        Timber.d("Image Attachment Button Clicked...")
        DialogUtil.showImageChooserDialog { image ->
            (image.value as FileInfo?)?.let { if (it.isImage()) MNCallback.safeInvoke(callback, it) }
        }
    }

    private fun pickFile(callback: MNConsumer<FileInfo?>)
    {
        Timber.d("File Attachment Button Clicked...")
        // Asks the system for any openable content type.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"

        // A fresh request code for each pick lets the handler ignore results meant for other
        // requests.
        val activityResultRequestCode = IdFactory.generateActivityResultRequestCode()

        // The result handler is registered on the full-screen dialog before the picker starts. It
        // accepts only non-null data with the matching code and RESULT_OK, and a null from
        // FileInfo.fromUri also leaves the callback uncalled.
        FullScreenContainerDialog.getInstance()
        .setActivityResultHandler { requestCode: Int?, resultCode: Int?, data: Intent? ->
            Timber.d("Got Activity Result: " + requestCode + ", " + resultCode + ", " + toDebugString(data))
            if (data != null && requestCode != null && requestCode == activityResultRequestCode && resultCode != null && resultCode == Activity.RESULT_OK) {
                FileInfo.fromUri(data.data)?.let {
                    MNCallback.safeInvoke(callback, it)
                }
            }
        }
        startActivityForResult(intent, activityResultRequestCode)
    }

    private fun onComposerCommit(composerModel: ComposerBarModel)
    {
        Timber.d("Composer Commit Button Clicked...")
        composerModel.markBusy()
        sendMessage { onSendComplete(composerModel) }
    }

    // Runs after both a successful send and a dismissed error, so the list is notified and
    // scrolled in either case.
    private fun onSendComplete(composerModel: ComposerBarModel)
    {
        composerModel.markIdle()
        adapter.notifyDataSetChanged()
        scrollToEnd()
    }

    // Only "ARCHIVE" is handled, and the screen leaves once archiving completes.
    private fun handleMoreMenuOption(optionSelected: String)
    {
        if (optionSelected == "ARCHIVE") {
            conversation.archive(this) { onArchived() }
        }
    }

    private fun onArchived()
    {
        Timber.d("Conversation ${conversation.id} Archived...")
        goBack()
    }
}
