package com.syrino.android.views.utils

import androidx.appcompat.app.AlertDialog
import com.syrino.android.R
import com.syrino.android.contexts.MBApplication
import com.syrino.android.extensions.getString
import com.syrino.android.presenters.network.CommandError

object DialogUtil {
    @JvmStatic
    fun showError(error: CommandError) = showError(error.message ?: getString(R.string.error_generic))

    @JvmStatic
    fun showError(message: String) = show(getString(R.string.error_title), message) {}

    @JvmStatic
    fun showError(error: CommandError, onDismiss: () -> Unit) =
        show(getString(R.string.error_title), error.message ?: getString(R.string.error_generic), onDismiss)

    @JvmStatic
    fun showInfo(message: String, title: String?, onDismiss: () -> Unit) = show(title, message, onDismiss)

    private fun show(title: String?, message: String, onDismiss: () -> Unit) {
        AlertDialog.Builder(MBApplication.getMainActivity())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onDismiss() }
            .show()
    }
}
