/*
 * Shows error, info and option dialogs on the main activity from MBApplication, and starts an
 * image picker for a result. All three showError forms and showInfo end in the private show, which
 * builds an alert with one OK button. show calls onDismiss however the dialog closes. Menu and
 * picker results come back through the callbacks.
 */
package com.syrino.android.views.utils

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.syrino.android.R
import com.syrino.android.contexts.MBApplication
import com.syrino.android.extensions.getString
import com.syrino.android.models.data.FileInfo
import com.syrino.android.models.data.Person
import com.syrino.android.presenters.network.CommandError

object DialogUtil {
    /**
     * A CommandError without a message falls back to the generic error text.
     */
    @JvmStatic
    fun showError(error: CommandError) = showError(error.message ?: getString(R.string.error_generic))

    @JvmStatic
    fun showError(message: String) = show(getString(R.string.error_title), message) {}

    @JvmStatic
    fun showError(error: CommandError, onDismiss: () -> Unit) =
        show(getString(R.string.error_title), error.message ?: getString(R.string.error_generic), onDismiss)

    @JvmStatic
    fun showInfo(message: String, title: String?, onDismiss: () -> Unit) = show(title, message, onDismiss)

    /** The conversation's options; the chosen one's name ("ARCHIVE") goes to onOption. */
    @JvmStatic
    fun showConversationMoreMenu(person: Person, conversationId: Long, onOption: (String) -> Unit) {
        // There is one item, so any tap reports the same option.
        AlertDialog.Builder(MBApplication.getMainActivity())
            .setTitle(person.fullName)
            .setItems(arrayOf(getString(R.string.archive))) { _, _ -> onOption("ARCHIVE") }
            .show()
    }

    /** What a chooser returns: the picked item, or null. */
    class Choice(val value: Any?)

    /** Lets the member pick an image; the choice's value is its FileInfo. */
    @JvmStatic
    fun showImageChooserDialog(onChosen: (Choice) -> Unit) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        /**
         * When the picker is cancelled, nothing is reported, because onChosen runs only for
         * RESULT_OK. The picked URI may be null, and it goes to FileInfo.fromUri as it is.
         */
        MBApplication.getMainActivity().startForResult(intent) { result ->
            if (result.resultCode == Activity.RESULT_OK) onChosen(Choice(FileInfo.fromUri(result.data?.data)))
        }
    }

    private fun show(title: String?, message: String, onDismiss: () -> Unit) {
        // The OK button has a null listener, so it just closes the dialog, and closing still fires
        // the dismiss listener.
        AlertDialog.Builder(MBApplication.getMainActivity())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onDismiss() }
            .show()
    }
}
