/*
 * Checks the conversation list screen against the stub server: what it shows once loaded,
 * pull-to-refresh, opening a conversation and a member's profile, and the empty state that leads
 * through the member picker into a new conversation. Each test starts the app and waits until the
 * list fragment is current with its title shown. It then acts on views found by text or type.
 * screen() is reread after each navigation because every fragment brings its own view.
 */
package com.syrino.android.views.chat

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.syrino.android.R
import com.syrino.android.support.StubRule
import com.syrino.android.support.all
import com.syrino.android.support.idleUntil
import com.syrino.android.support.startApp
import com.syrino.android.support.tap
import com.syrino.android.support.texts
import com.syrino.android.views.fragments.SpaceMembersFragment
import com.syrino.android.views.fragments.chat.BaseConversationDetailFragment
import com.syrino.android.views.fragments.chat.ConversationListFragment
import com.syrino.android.views.fragments.profile.ProfileFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.ui.AvatarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatListTest {
    @get:Rule
    val stub = StubRule(loadCommunity = false)

    private fun screen(): View = FragmentNavigator.currentFragment()!!.requireView()

    private fun startOnChatList(): View {
        startApp()
        // The list fragment can be current before its content has loaded, so the wait also
        // requires the "Chat" title text.
        idleUntil { FragmentNavigator.currentFragment() is ConversationListFragment && texts(screen()).contains("Chat") }
        return screen()
    }

    @Test
    fun showsConversationsAndOnlineMembersAndOpensThem() {
        val root = startOnChatList().also { idleUntil { texts(it).contains("Alan Turing") } }
        assertTrue(texts(root).containsAll(listOf("Chat", "Grace Hopper", "Design Crew", "Alan Turing", "Can you review my paper?")))
        val presenceDots = all(root, View::class.java).filter { it.id == R.id.avatar_presence }
        // Presence dots are found by id across the whole tree, one for each member the stub
        // reports online.
        assertEquals(3, presenceDots.size)

        // Pull to refresh reloads from the server.
        stub.server.sendAs(5, 11, "Fresh news")
        val swipe = all(root, SwipeRefreshLayout::class.java).first()
        // The refresh listener is read from the layout's private field and called directly, which
        // starts a refresh without a drag gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        // Waits both for the new message and for the spinner to stop, so the reload has fully
        // finished before the order is checked.
        idleUntil { texts(root).contains("Fresh news") && !swipe.isRefreshing }
        // Takes whichever of the two titles comes first in view order; the conversation that just
        // got a message is expected above the other.
        assertEquals("Design Crew", texts(root).first { it == "Design Crew" || it == "Grace Hopper" })

        tap(root, "Alan Turing")
        idleUntil { FragmentNavigator.currentFragment() is BaseConversationDetailFragment }
        // The avatar click below reuses root from before the conversation was opened.
        FragmentNavigator.handleBackPressed()
        idleUntil { FragmentNavigator.currentFragment() is ConversationListFragment }

        // Clicks the second avatar in view order; the wait below expects it to open that member's
        // profile.
        all(root, AvatarView::class.java)[1].performClick()
        idleUntil { FragmentNavigator.currentFragment() is ProfileFragment && texts(screen()).contains("Grace Hopper") }
    }

    @Test
    fun emptyListOffersToAddAChatWithAMember() {
        // Cleared before startApp so the very first load already comes back empty.
        stub.server.conversations.clear()
        val root = startOnChatList().also { idleUntil { texts(it).contains("No conversations yet.") } }
        tap(root, "Add a chat")
        idleUntil { FragmentNavigator.currentFragment() is SpaceMembersFragment && texts(screen()).contains("Edsger Dijkstra") }
        assertTrue(texts(screen()).contains("Find a member"))
        tap(screen(), "Edsger Dijkstra")
        idleUntil { FragmentNavigator.currentFragment() is BaseConversationDetailFragment && texts(screen()).contains("Say hello to Edsger!") }
    }
}
