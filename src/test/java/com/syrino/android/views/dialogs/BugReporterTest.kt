/*
 * Tests the bug reporter dialog against the stub server's issue endpoint. It covers choosing who
 * reports from a popup, the report button's enabled state, a refused filing, a successful one and
 * the remembered reporter. openReporter() shows the fragment in an MBDialog and waits until its
 * view exists and the loading dialog is gone; chooseReporter() opens the popup and picks an entry
 * by label. The popup lives in its own window rather than in the dialog's view tree, so
 * findPopupList() reaches it through the platform's window list. A last test calls
 * BugReport.generate directly with an empty description.
 */
package com.syrino.android.views.dialogs

import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.syrino.android.R
import com.syrino.android.models.data.BugReport
import com.syrino.android.support.StubRule
import com.syrino.android.support.all
import com.syrino.android.support.idle
import com.syrino.android.support.idleUntil
import com.syrino.android.support.startApp
import com.syrino.android.views.dialogs.bugreporter.BugReporterFragment
import com.syrino.android.views.ui.CustomEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BugReporterTest {
    @get:Rule
    val stub = StubRule(loadCommunity = false)

    private fun openReporter(): Pair<MBDialog, View> {
        val dialog = MBDialog.show(BugReporterFragment())
        // Both conditions must hold before the form is touched: the view exists and the loading
        // dialog has closed.
        idleUntil { dialog.view != null && !LoadingDialog.isShowing() }
        return dialog to dialog.requireView()
    }

    private fun chooseReporter(root: View, label: String) {
        root.findViewById<Button>(R.id.user_button).performClick()
        idle()
        val popupList = findPopupList()
        // Labels come from the adapter, so the exact set and order of reporters offered is
        // checked.
        val labels = (0 until popupList.adapter.count).map { popupList.adapter.getItem(it).toString() }
        assertEquals(listOf("Ada Lovelace (ada@example.org)", "Alan Turing (5b10ac8d82e05b22cc7d4ef5)"), labels)
        // Clicks by position; the index comes from a label that the line above asserts is present.
        popupList.performItemClick(null, labels.indexOf(label), 0)
        idle()
    }

    /** The popup menu's list, in the newest window. */
    private fun findPopupList(): ListView {
        val globalClass = Class.forName("android.view.WindowManagerGlobal")
        val global = globalClass.getDeclaredMethod("getInstance").invoke(null)
        // WindowManagerGlobal keeps every window's root view in its private mViews list, read here
        // by reflection.
        val views = globalClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
        // Takes the last ListView across all windows, relying on the newest window being last in
        // the list.
        return views.filterIsInstance<View>().flatMap { all(it, ListView::class.java) }.last()
    }

    @Test
    fun filesTheBugToJiraWithTheChosenReporter() {
        startApp()
        val (dialog, root) = openReporter()
        val report = root.findViewById<TextView>(R.id.title_right_text)
        assertEquals("Who is reporting?", root.findViewById<Button>(R.id.user_button).text)
        assertFalse(report.isEnabled)
        chooseReporter(root, "Alan Turing (5b10ac8d82e05b22cc7d4ef5)")
        // A reporter alone does not enable the button; a title is needed too.
        assertFalse(report.isEnabled)
        val title = root.findViewById<CustomEditText>(R.id.title_edit_text)
        title.setText("x".repeat(300))
        assertTrue(report.isEnabled)

        // Jira refuses the long summary: the error shows and the form stays usable.
        report.performClick()
        idleUntil { !LoadingDialog.isShowing() && ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()
        // The dialog is still added after the failure and nothing reached the stub, so the same
        // form can be retried.
        assertTrue(dialog.isAdded)
        assertTrue(stub.server.jira.issues.isEmpty())

        title.setText("Crash on send")
        root.findViewById<CustomEditText>(R.id.description_edit_text).setText("Tapping send twice closes the app.")
        report.performClick()
        // Success both files the issue and closes the dialog.
        idleUntil { stub.server.jira.issues.isNotEmpty() && !dialog.isAdded }
        val fields = stub.server.jira.issues.single().getJSONObject("fields")
        assertEquals("Crash on send", fields.getString("summary"))
        // The description only has to start with the typed text; more may follow it.
        assertTrue(fields.getString("description").startsWith("Tapping send twice closes the app."))
        assertEquals("5b10ac8d82e05b22cc7d4ef5", fields.getJSONObject("reporter").getString("id"))
        // The created issue's key is shown in a toast.
        assertEquals("APP-1", ShadowToast.getTextOfLatestToast())

        // The reporter is remembered.
        val (_, again) = openReporter()
        // Reopening shows the remembered reporter by name, without the id in parentheses.
        assertEquals("Alan Turing", again.findViewById<Button>(R.id.user_button).text)
    }

    @Test
    fun anEmptyDescriptionAddsNoBlankLines() {
        // The callback gets the built report; with an empty description its text must begin
        // directly with the "App: " line.
        BugReport.generate("a", "Crash", "", true, false, false) { assertTrue(it.description, it.description.startsWith("App: ")) }
    }
}
