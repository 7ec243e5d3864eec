/*
 * Tests the profile editor against the stub server's record for member 1. It covers the shown
 * fields, editing names, the links sub-screen, saving, location and segment badges, the
 * unsaved-changes prompt on back, scrolling to a target section and read-only names under SSO.
 * open() starts the app, shows ProfileEditFragment for a target and waits for its Introduction
 * text; field() finds an input by its label and me() reads the server's member record. Checks
 * compare what the screen shows with both that record and User.current(), whose isDirty flag
 * tracks unsaved edits.
 */
package com.syrino.android.views.profile

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.syrino.android.R
import com.syrino.android.models.data.User
import com.syrino.android.support.StubRule
import com.syrino.android.support.all
import com.syrino.android.support.idleUntil
import com.syrino.android.support.layout
import com.syrino.android.support.startApp
import com.syrino.android.support.tap
import com.syrino.android.support.texts
import com.syrino.android.views.fragments.SearchSegmentFragment
import com.syrino.android.views.fragments.chat.ConversationListFragment
import com.syrino.android.views.fragments.profile.PersonalLinksEditFragment
import com.syrino.android.views.fragments.profile.ProfileEditFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.ui.BadgeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfileEditTest {
    @get:Rule
    val stub = StubRule(loadCommunity = false)

    private fun screen(): View = FragmentNavigator.currentFragment()!!.requireView()

    /**
     * target selects the section the editor opens at; DEFAULT is used unless a test asks for
     * another.
     */
    private fun open(target: Int = ProfileEditFragment.EditTarget.DEFAULT): View {
        startApp()
        idleUntil { FragmentNavigator.currentFragment() is ConversationListFragment }
        ProfileEditFragment.create(target).show()
        idleUntil { FragmentNavigator.currentFragment() is ProfileEditFragment && texts(screen()).contains("Introduction") }
        return screen()
    }

    /**
     * Uses the same label-then-parent lookup as the other screens: the label and its edit_input
     * must share a parent.
     */
    private fun field(title: String): EditText = (all(screen(), TextView::class.java).first { it.text == title }.parent as View).findViewById(R.id.edit_input)

    private fun me() = stub.server.member(1)!!

    @Test
    fun showsTheMemberAndSavesEditsAndLinks() {
        val root = open()
        assertTrue(texts(root).toString(), texts(root).containsAll(listOf("Ada", "Lovelace", "Analyst of engines.", "Mathematics", "London", "Notes",
            "https://example.org/notes", "I write notes on the analytical engine.", "We guessed your location. Tap it to confirm.")))
        val first = field("First name")
        // The first name input sits two levels below left_component_container.
        assertEquals(first.parent.parent, all(root, View::class.java).first { it.id == R.id.left_component_container })
        first.setText("Augusta")

        tap(root, "Notes")
        idleUntil { FragmentNavigator.currentFragment() is PersonalLinksEditFragment }
        tap(screen(), "Add a link")
        all(screen(), EditText::class.java).last().setText("https://example.org/engine")
        assertTrue(texts(screen()).contains("Add a link"))
        tap(screen(), "Add a link")
        // After the second tap, the add button gives way to the limit message.
        assertFalse(texts(screen()).contains("Add a link"))
        assertTrue(texts(screen()).contains("You have reached the maximum number of items."))
        tap(screen(), "Done")
        idleUntil { FragmentNavigator.currentFragment() is ProfileEditFragment }
        // Done returns to the editor, whose earlier root now shows the new link.
        assertTrue(texts(root).contains("https://example.org/engine"))

        tap(root, "Save")
        idleUntil { ShadowToast.getTextOfLatestToast() == "Profile saved" }
        assertEquals("Augusta", me().getString("firstName"))
        // The saved record holds two links: the existing one and the one added.
        assertEquals(2, me().getJSONArray("links").length())
        // Saving also leaves the editor.
        assertFalse(FragmentNavigator.currentFragment() is ProfileEditFragment)
    }

    @Test
    fun badgesConfirmAndClearTheLocationAndBackAsksToSave() {
        val root = open()
        val badges = { all(screen(), BadgeView::class.java) }
        badges().first { it.text == "London" }.performClick()
        // Tapping the guessed location badge confirms it, both on the server and in the local
        // user.
        idleUntil { !me().getBoolean("isLocationGuessed") }
        assertFalse(User.current().hasGuessedLocation)
        // Advances the looper clock by 3.1 s to run delayed work; the location must still be shown
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        assertTrue(texts(screen()).contains("London"))

        // Location: name, edit, delete; delete clears it.
        badges()[4].performClick()
        assertFalse(texts(screen()).contains("London"))
        // Deleting the location is a local edit that marks the user dirty without saving.
        assertTrue(User.current().isDirty)

        badges().first { it.text == "Mathematics" }.performClick()
        idleUntil { FragmentNavigator.currentFragment() is SearchSegmentFragment && texts(screen()).contains("Design") }
        tap(screen(), "Design")
        idleUntil { FragmentNavigator.currentFragment() is ProfileEditFragment }
        // Picking a segment returns to the editor with the segment applied to User.current().
        assertEquals("Design", User.current().segmentTitle)
        assertTrue(texts(screen()).contains("Design"))

        // Back with changes asks; discarding leaves without saving and drops the edits.
        assertTrue(FragmentNavigator.handleBackPressed())
        val prompt = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The negative button discards the edits.
        prompt.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { FragmentNavigator.currentFragment() is ConversationListFragment }
        assertEquals("London", me().getString("location"))
        assertEquals("Mathematics", me().getString("segment"))
        // After discarding, the server keeps its old values and the dirty flag is cleared.
        assertFalse(User.current().isDirty)
    }

    @Test
    fun targetScrollsToItsPartAndSsoNameIsReadOnly() {
        // Set before open so the editor reads the SSO flag when it loads.
        stub.server.community.put("isSSO", true)
        val root = open(ProfileEditFragment.EditTarget.INTRODUCTION)
        // A small layout leaves the content taller than the viewport, so there is room to scroll.
        layout(root, 480, 800)
        // Gives the scroll to the target section time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val scroll = all(root, NestedScrollView::class.java).single()
        // The failure message holds the scroll position and sizes for diagnosis.
        assertTrue("" + scroll.scrollY + " " + scroll.height + " " + scroll.getChildAt(0).height, scroll.scrollY > 0)
        assertTrue(texts(root).contains("Ada Lovelace"))
        // With SSO, the name shows as one text and the first name input is absent.
        assertFalse(texts(root).contains("First name"))
    }
}
