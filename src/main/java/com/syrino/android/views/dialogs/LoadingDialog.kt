/*
 * Keeps one spinner dialog in a static field. showDark builds and shows it over the main activity
 * unless one is already showing. close dismisses it and drops the reference, so the next showDark
 * builds a new one.
 */
package com.syrino.android.views.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar
import com.syrino.android.contexts.MBApplication

/** One spinner over the whole screen while something loads. */
object LoadingDialog {
    private var dialog: Dialog? = null

    @JvmStatic
    fun showDark() {
        if (dialog?.isShowing == true) return
        dialog = Dialog(MBApplication.getMainActivity()).apply {
            setContentView(ProgressBar(context))
            // A transparent window with a 60% dim shows only the spinner over the darkened screen.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setDimAmount(0.6f)
            // Back presses and outside taps cannot close it; only close does.
            setCancelable(false)
            show()
        }
    }

    @JvmStatic
    fun isShowing(): Boolean = dialog?.isShowing == true

    @JvmStatic
    fun close() {
        dialog?.dismiss()
        dialog = null
    }
}
