package com.syrino.android.views.utils

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.syrino.android.R
import com.syrino.android.contexts.MBApplication

object DialogHelper {
    /** Asks whether to save; the answer comes as the "save" extra of the result. */
    @JvmStatic
    fun showSaveConfirmDialog(onResult: (Intent) -> Unit) {
        AlertDialog.Builder(MBApplication.getMainActivity())
            .setMessage(R.string.save_changes_prompt)
            .setPositiveButton(R.string.save) { _, _ -> onResult(Intent().putExtra("save", true)) }
            .setNegativeButton(R.string.discard) { _, _ -> onResult(Intent().putExtra("save", false)) }
            .show()
    }
}
