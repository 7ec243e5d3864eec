/*
 * Shows short toasts through the application context; showDebug and showSuccess both end in the
 * same plain toast, showSuccess after resolving a string resource.
 */
package com.syrino.android.models.utils

import android.widget.Toast
import androidx.annotation.StringRes
import com.syrino.android.contexts.MBApplication

object ToastUtil {
    @JvmStatic
    fun showDefault(message: String) {
        Toast.makeText(MBApplication.getContext(), message, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showDebug(message: String) = showDefault(message)

    @JvmStatic
    fun showSuccess(@StringRes message: Int) = showDefault(StringUtil.getString(message))
}
