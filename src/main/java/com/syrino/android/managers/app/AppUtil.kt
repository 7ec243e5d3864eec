/*
 * Keyboard, focus, clipboard, delayed-run and version helpers that reach the system through the
 * app context. Focus work uses the current MainActivity and does nothing while there is none or
 * nothing has focus.
 */
package com.syrino.android.managers.app

import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.pm.PackageInfoCompat
import com.syrino.android.contexts.MBApplication

object AppUtil {
    private fun inputManager() =
        MBApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    @JvmStatic
    fun showKeyboard(view: View) {
        // The view takes focus first so the keyboard opens for it; SHOW_IMPLICIT lets the system
        // decline.
        view.requestFocus()
        inputManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideKeyboard() {
        val focus = MBApplication.mainActivity?.currentFocus ?: return
        inputManager().hideSoftInputFromWindow(focus.windowToken, 0)
    }

    @JvmStatic
    fun clearCurrentFocus() {
        MBApplication.mainActivity?.currentFocus?.clearFocus()
    }

    @JvmStatic
    fun getClipboardText(): String? {
        val clipboard = MBApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip ?: return null
        // Only the first item counts; an empty clip or one without text gives null.
        return if (clip.itemCount > 0) clip.getItemAt(0).text?.toString() else null
    }

    @JvmStatic
    fun runAfterDelay(delayMs: Long, action: () -> Unit) {
        // The action runs on the main thread even when called from another.
        Handler(Looper.getMainLooper()).postDelayed(action, delayMs)
    }

    @JvmStatic
    fun getFullVersionInfo(): String {
        val context = MBApplication.getContext()
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return "${context.packageName} ${info.versionName} (${PackageInfoCompat.getLongVersionCode(info)})"
    }
}
