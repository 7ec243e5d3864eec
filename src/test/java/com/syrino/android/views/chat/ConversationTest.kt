/*
 * Exercises a conversation screen against the stub server. It covers message kinds, sending,
 * server-side errors, incoming messages and typing, image attachment, archiving, group membership,
 * read requests and a conversation created by its first message. open() starts the app, taps a
 * conversation by title on the list and waits for one of two known messages; send() fills the
 * composer and taps its commit button. Assertions then read both the views and the stub's JSON
 * records, so the same conversation id can be checked on the server and in the local Conversations
 * list.
 */
package com.syrino.android.views.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.syrino.android.R
import com.syrino.android.contexts.MBApplication
import com.syrino.android.models.data.chat.Conversations
import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.support.StubRule
import com.syrino.android.support.all
import com.syrino.android.support.idleUntil
import com.syrino.android.support.startApp
import com.syrino.android.support.tap
import com.syrino.android.support.texts
import com.syrino.android.views.fragments.chat.BaseConversationDetailFragment
import com.syrino.android.views.fragments.chat.ConversationListFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.ui.AvatarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class ConversationTest {
    @get:Rule
    val stub = StubRule(loadCommunity = false)

    private fun screen(): View = FragmentNavigator.currentFragment()!!.requireView()

    private fun open(title: String): View {
        startApp()
        idleUntil { FragmentNavigator.currentFragment() is ConversationListFragment && texts(screen()).contains(title) }
        tap(screen(), title)
        idleUntil { FragmentNavigator.currentFragment() is BaseConversationDetailFragment && texts(screen()).contains("📎 plans.pdf") || texts(screen()).contains("Stand-up at ten?") }
        return screen()
    }

    private fun send(root: View, text: String) {
        // The last EditText in the tree is taken as the composer.
        all(root, EditText::class.java).last().setText(text)
        all(root, Button::class.java).first { it.id == R.id.composer_commit }.performClick()
    }

    @Test
    fun showsEachKindSendsAndReceives() {
        val root = open("Grace Hopper")
        val shown = texts(root)
        assertTrue(shown.toString(), shown.containsAll(listOf("Grace Hopper", "Hi Ada, the loom plans are ready.", "👍", "Notes\nhttps://example.org/notes", "📎 plans.pdf")))
        assertTrue(all(root, View::class.java).any { it.id == R.id.chat_image })
        // The emoji is shown large.
        val sizes = all(root, android.widget.TextView::class.java).filter { it.id == R.id.chat_text }.associate { it.text.toString() to it.textSize }
        // Sizes are keyed by message text; the single emoji must render at more than twice the
        // size of the link message.
        assertTrue(sizes["👍"]!! > 2 * sizes["Notes\nhttps://example.org/notes"]!!)

        send(root, "See you at noon")
        // An emptied composer marks the send as finished, not just the message appearing.
        idleUntil { texts(root).contains("See you at noon") && all(root, EditText::class.java).last().text.isEmpty() }
        // After the send, the server's typing flag for this conversation is off.
        assertFalse(stub.server.conversation(10)!!.getBoolean("memberTyping"))
        assertTrue(stub.server.conversation(10)!!.getJSONArray("messages").toString().contains("See you at noon"))

        // A blank message fails on the server: the error shows.
        send(root, " ")
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Dismissed so that later getLatestDialog checks see the menu dialog rather than this
        // error.
        ShadowDialog.getLatestDialog().dismiss()

        stub.server.sendAs(2, 10, "Lunch first?")
        idleUntil { texts(root).contains("Lunch first?") }
        stub.server.typing(2, 10, true)
        // The indicator follows the server's typing events, and the next call turns it off again.
        idleUntil { texts(root).contains("Grace is typing…") }
        stub.server.typing(2, 10, false)
        idleUntil { !texts(root).contains("Grace is typing…") }

        // Attaching an image: the system picker's answer goes into the draft and is sent.
        all(root, View::class.java).first { it.id == R.id.composer_attach_image }.performClick()
        val activity = MBApplication.getMainActivity()
        // The attach button is expected to start the system picker for a result; Robolectric
        // records the started intent instead of launching it.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        val image = java.io.File(activity.cacheDir, "loom.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // A three-byte file in the cache directory is handed back as the picker's answer through
        // its file Uri.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        idleUntil { texts(root).contains("📎 loom.png") }
        send(root, "The loom")
        // The server record must now hold an image-typed message.
        idleUntil { stub.server.conversation(10)!!.getJSONArray("messages").toString().contains("\"type\":\"image\"") }

        // The more menu archives the conversation and goes back to the list.
        all(root, View::class.java).first { it.id == R.id.title_primary_right_icon }.performClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 0 of the more menu is the archive action.
        shadowOf(menu.listView).performItemClick(0)
        idleUntil { FragmentNavigator.currentFragment() is ConversationListFragment }
        assertTrue(stub.server.conversation(10)!!.optBoolean("archived"))
        // The archived conversation is gone from the app's own list as well as flagged on the
        // server.
        assertFalse(Conversations.any { it.id == 10L })
    }

    @Test
    fun groupShowsItsMembers() {
        val root = open("Design Crew")
        // Waits until the group's four member avatars are in the tree.
        idleUntil { all(root, AvatarView::class.java).size == 4 }
        assertTrue(texts(root).contains("Stand-up at ten?"))

        // Once closed, the conversation no longer marks new messages read.
        FragmentNavigator.handleBackPressed()
        idleUntil { FragmentNavigator.currentFragment() is ConversationListFragment }
        // A lambda so each call recounts the stub's request log.
        val reads = { stub.server.requests.count { it == "POST /conversations/11/read" } }
        val before = reads()
        stub.server.sendAs(3, 11, "Anyone there?")
        idleUntil { texts(screen()).contains("Anyone there?") }
        // Gives any read request that would follow the incoming message time to reach the server
        // before the count is compared.
        Thread.sleep(300)
        assertEquals(before, reads())
    }

    @Test
    fun newConversationBecomesOneWithItsFirstMessage() {
        startApp()
        idleUntil { FragmentNavigator.currentFragment() is ConversationListFragment }
        // Opens a detail for a member with no conversation yet; the screen shows a greeting
        // placeholder.
        BaseConversationDetailFragment.launchForMember(PersonThinData(4, "Edsger", "Dijkstra", "/images/4.png"))
        idleUntil { texts(screen()).contains("Say hello to Edsger!") }
        val root = screen()
        assertTrue(texts(root).contains("Edsger Dijkstra"))
        send(root, "Hello Edsger")
        idleUntil { texts(root).contains("Hello Edsger") && all(root, EditText::class.java).last().text.isEmpty() }
        // The created conversation joins member 1 and member 4 and is expected at the head of the
        // server's list.
        assertTrue(stub.server.conversations.first().getJSONArray("memberIds").toString() == "[1,4]")
        // Once the first message exists, the placeholder is gone.
        assertFalse(texts(root).contains("Say hello to Edsger!"))
    }
}
