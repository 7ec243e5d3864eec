/*
 * Drives the debug console end to end under Robolectric. The app starts against the stub server,
 * the console fragment is pushed over the chat list, and the test reads the console's transcript
 * and input straight out of its view tree. Commands are typed into the input and submitted with
 * the send editor action, and the transcript is checked after each one. The title bar's paste
 * button is checked to fill and focus the input, and its back button to return to the chat list.
 */
package com.syrino.android.views

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.syrino.android.R
import com.syrino.android.support.StubRule
import com.syrino.android.support.find
import com.syrino.android.support.idleUntil
import com.syrino.android.views.fragments.chat.ConversationListFragment
import com.syrino.android.support.startApp
import com.syrino.android.views.debug.DebugConsoleFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.ui.ConsoleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DebugConsoleTest {
    @get:Rule
    val stub = StubRule(loadCommunity = false)

    @Test
    fun runsTypedCommandsAndPastesTheClipboard() {
        val activity = startApp()
        idleUntil { FragmentNavigator.currentFragment() is ConversationListFragment }
        // Pushed only after the chat list is current, so that going back at the end lands on the
        // list.
        FragmentNavigator.showFragment(DebugConsoleFragment())
        // Runs pending main-looper work so the fragment transaction commits and requireView below
        // has a view.
        shadowOf(Looper.getMainLooper()).idle()
        val root = FragmentNavigator.currentFragment()!!.requireView()
        assertEquals("Debug Console", root.find<TextView>(R.id.title_text).text)
        val console = (root.find<android.view.ViewGroup>(R.id.body_container)).getChildAt(0) as ConsoleView
        // A lambda rather than a value, so each call rereads the transcript after the latest
        // command. The console's first child holds the transcript TextView at index 0 and the
        // input at index 1.
        val output = { (((console.getChildAt(0) as android.view.ViewGroup).getChildAt(0)) as TextView).text.toString() }
        val input = (console.getChildAt(0) as android.view.ViewGroup).getChildAt(1) as EditText
        assertTrue(output(), output().startsWith("Type a command and press enter.\n"))
        assertTrue(output(), output().contains("com.syrino.android 1.0"))
        assertTrue(output(), output().endsWith("> "))

        fun type(line: String) {
            input.setText(line)
            // Submits the line as the keyboard's send key would; setText alone runs nothing.
            input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        }
        type("frobnicate")
        assertTrue(output(), output().endsWith("> frobnicate\nUnknown command: frobnicate\n> "))
        type("clear")
        // Clearing wipes everything before it, the echoed command included, and leaves only a
        // fresh prompt after a newline.
        assertEquals("\n> ", output())

        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("x", "clear"))
        root.find<android.view.View>(R.id.title_secondary_right_icon).performClick()
        // The paste button copies the clipboard's plain text into the input and gives it focus.
        assertEquals("clear", input.text.toString())
        assertTrue(input.isFocused)

        // A popup over the chat list: its back button closes it.
        root.find<android.view.View>(R.id.title_left_icon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(FragmentNavigator.currentFragment() is ConversationListFragment)
    }
}
