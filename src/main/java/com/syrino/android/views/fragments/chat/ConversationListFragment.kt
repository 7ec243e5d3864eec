/*
 * Builds the chat screen: a title bar, a header bar of member avatars with presence, and a
 * pull-to-refresh list of conversations that a ComponentAdapter reads from the shared
 * Conversations store. onSetupComponents assigns the lateinit adapter, so onResume and
 * onUpdateFragmentView throw if they run before it. The store reports changes through a listener
 * that setup registers and onDestroy clears. Each store change, resume or fragment update redraws
 * the whole list. The title's add icon, the avatar bar's see-more link and the empty-state button
 * all open the same member picker.
 */
package com.syrino.android.views.fragments.chat

import android.content.Intent
import android.view.Gravity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.R
import com.syrino.android.extensions.getColor
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.getString
import com.syrino.android.models.component.generic.AvatarBarModel
import com.syrino.android.models.component.generic.ButtonModel
import com.syrino.android.models.component.generic.ContainerModel
import com.syrino.android.models.component.generic.IconGroupModel
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.component.generic.TextModel
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.constants.HorizontalAlignmentStyle
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.chat.Conversation
import com.syrino.android.models.data.chat.Conversations
import com.syrino.android.models.data.people.MemberPresence
import com.syrino.android.models.data.shared.AvatarMember
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.adapters.component.ComponentAdapter
import com.syrino.android.views.component.generic.AvatarBarComponent
import com.syrino.android.views.component.generic.ButtonComponent
import com.syrino.android.views.component.generic.ContainerComponent
import com.syrino.android.views.component.generic.IconGroupComponent
import com.syrino.android.views.component.generic.RecyclerComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.fragments.SpaceMembersFragment
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.fragments.profile.ProfileFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.utils.DialogUtil
import com.syrino.android.views.widgets.SpaceDecoration
import timber.log.Timber

class ConversationListFragment : FullComponentFragment() {

  /**
   * Assigned only in onSetupComponents; every method that touches it depends on setup having run
   * first.
   */
  private lateinit var conversationAdapter: ComponentAdapter<Conversation>

  private val titleComponent: TitleComponent = TitleComponent(TitleModel.createFor(this))
  private val avatarBarComponent: AvatarBarComponent = AvatarBarComponent(AvatarBarModel())
  private val recyclerComponent: RecyclerComponent = RecyclerComponent(RecyclerModel())

  override fun onUpdateFragmentView(intent: Intent?) {
    super.onUpdateFragmentView(intent)
    conversationAdapter.notifyDataSetChanged()
  }

  //  region Lifecycle
  override fun canScrollUp(): Boolean{
    // A negative direction asks whether the list can still move toward its top, so this is false
    // once the first row is fully in view.
    return recyclerComponent.recycler.canScrollVertically(-1)
  }

  override fun canScrollDown(): Boolean{
    return recyclerComponent.recycler.canScrollVertically(1)
  }

  override fun onResume() {
    super.onResume()
    conversationAdapter.notifyDataSetChanged()
    // Re-attaches the same adapter instance on every resume, after its data has been marked
    // changed.
    recyclerComponent.setAdapter(conversationAdapter)
  }

  override fun onDestroy() {
    // Called before the listener is removed, so the parent's teardown runs with the listener still
    // set.
    super.onDestroy()
    // The store outlives this screen, so it lets go of the screen's listener.
    Conversations.setConversationUpdatedListener(null)
  }

  override fun onSetupComponents() {
    // Conversation Adapter ================================================================
    conversationAdapter = ComponentAdapter.create(this, Conversations, requireContext()).apply {
      registerComponentBinder(ConversationComponentBinder())
      // The first handler runs after a successful fetch and receives how many items arrived; the
      // second runs on failure.
      setPostFetchEventHandlers(
          { itemsFetchedCount: Int ->
            val layoutManager = recyclerComponent.recycler.layoutManager as LinearLayoutManager
            // NO_POSITION means no row is fully visible, for example on an empty list; 0 means the
            // list sits at its top.
            val position = layoutManager.findFirstCompletelyVisibleItemPosition()
            if (position == RecyclerView.NO_POSITION || position == 0) {
              if (recyclerComponent.isRefreshing()) {
                recyclerComponent.setIsRefreshing(false)
              }
            } else {
              // With 30 items after a fetch of 10, this scrolls to position 19. Only this branch
              // leaves a running refresh spinner on.
              recyclerComponent.recycler.scrollToPosition(
                  conversationAdapter.itemCount - itemsFetchedCount - 1)
            }
            conversationAdapter.notifyDataSetChanged()
          },
          {
            // On failure the spinner is always stopped, whatever the scroll position.
            if (recyclerComponent.isRefreshing()) {
              recyclerComponent.setIsRefreshing(false)
            }
            // navigateBack is handed to the error dialog as its callback, so the screen can leave
            // after a failed load.
            DialogUtil.showError(it) { navigateBack() }
          })
    }
    // Conversation List Updated Handler =====================================================
    Conversations.setConversationUpdatedListener { onConversationsUpdated() }
    // Title Configuration =================================================================
    titleComponent.apply {
      model.apply {
        setTitle(R.string.chat)
        toggleShadow(false)
        setCustomStyle(R.color.grey_1.getColor(), false)
        setColorStyle(201)
        setCornerStyle(0)
        setPrimaryLeftAsDrawer()
        setPrimaryRightIcon(R.drawable.add_boxed_fill_24) {
          openMemberPicker()
        }
      }
      attachToFragment(this@ConversationListFragment)
    }
    // AvatarBar Configuration =============================================================
    avatarBarComponent.apply {
      model.apply {
        // Marked busy before the fetch below; both outcomes mark it idle again.
        markBusy()
        setShowFullName(true)
        setShowSeeMore(true)
        // Presence monitoring and the first fetch start inside apply, before the source is
        // assigned. On success the bar is marked dirty to redraw. On failure it is only marked
        // idle and keeps what it showed.
        dataSource = MemberPresence.createForNetwork().apply {
          setDataChangedHandler {
            markDirty()
          }
          registerPresenceMonitoring()
          fetchNext(this@ConversationListFragment,
              {
                markDirty()
                markIdle()
              },
              {
                markIdle()
              })
        }
        // Only avatars that are AvatarMember with non-null member data open a profile; other
        // clicks are ignored.
        setOnAvatarClickListener { _, avatar ->
          (avatar as? AvatarMember)?.memberData?.let { memberData ->
            ProfileFragment.createForUser(memberData.id).show()
          }
        }
        setOnSeeMoreClickListener {
          openMemberPicker()
        }
      }
    }
    addHeaderComponent(avatarBarComponent)
    // RecyclerComponent Configuration ====================================================
    recyclerComponent.apply {
      setLayoutManager(LinearLayoutManager(this@ConversationListFragment.context))
      setAdapter(conversationAdapter)
      addItemDecoration(SpaceDecoration(R.dimen.pixel_1dp.getDp(), true))
      model.apply {
        // The component argument is unused; every pull runs the same reload.
        onRefreshListener = MNConsumer { component: RecyclerComponent ->
          Timber.d("Refreshing Conversations (Pull To Refresh)")
          reloadConversations()
        }
        setMatchParentHeight(true)
        // Built once during setup and handed to the recycler model for the case where the list has
        // nothing to show.
        setEmptyStateComponent(createEmptyStateComponent())
      }
    }
    addBodyComponent(recyclerComponent)
  }
  //  endregion

  //  region Internal Util
  private fun navigateBack() {
    FragmentNavigator.handleBackPressed()
  }

  private fun onConversationsUpdated() {
    conversationAdapter.notifyDataSetChanged()
  }

  /**
   * Builds a card with an icon, a centred message and a button that opens the member picker.
   */
  private fun createEmptyStateComponent(): ContainerComponent {
    return ContainerComponent(ContainerModel().setWhiteAlpha15Color()).apply {
      setStyle(20)
      withPaddingRes(R.dimen.pixel_15dp)
      setAsFullWidth()
      addChild(IconGroupComponent(IconGroupModel()
          .setIconGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
          .addIconResId(R.drawable.chat_fill_24)
      ).apply {
        setSize(32)
        setColor(2)
        withBottomMargin(R.dimen.pixel_10dp.getDp())
      })
      addChild(TextComponent(TextModel()
          .setText(R.string.conversation_list_empty_state_text)
      ).apply {
        setHorizontalAlignment(HorizontalAlignmentStyle.CENTER)
        withHorizontalMargins(R.dimen.pixel_50dp.getDp())
        withBottomMargin(R.dimen.pixel_10dp.getDp())
        setStyle(3145728)
      })
      addChild(ButtonComponent(ButtonModel()
          .setTitle(R.string.add_a_chat)
          .setOnClickHandler {
            openMemberPicker()
          }
      ).apply {
        setStyle(105)
        setHorizontalAnchor(HorizontalAlignmentStyle.CENTER)
        withHorizontalMargins(R.dimen.pixel_50dp.getDp())
      })
    }
  }
  //  endregion

  //  region UI Actions
  private fun openMemberPicker() {
    SpaceMembersFragment.newInstance(
        SpaceInfo.createFromCurrentNetwork(),
        R.string.find_a_member.getString(), true).show()
  }

  private fun reloadConversations() {
    // Turning the spinner on here means calls made outside a pull gesture show it too. The
    // post-fetch handlers turn it off on error, or when the list is at its top.
    if (!recyclerComponent.isRefreshing()) recyclerComponent.setIsRefreshing(true)
    // The store is emptied first, and then the adapter is notified so that the emptied list is
    // drawn at once.
    Conversations.clear()
    // After setup this is the conversation adapter, because onSetupComponents and onResume both
    // attach it.
    recyclerComponent.recycler.adapter?.notifyDataSetChanged()
  }
  //  endregion
}
