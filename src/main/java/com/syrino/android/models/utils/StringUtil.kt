/*
 * Resolves a string resource through the application context, so callers need no Context of their
 * own.
 */
package com.syrino.android.models.utils

import androidx.annotation.StringRes
import com.syrino.android.contexts.MBApplication

object StringUtil {
    @JvmStatic
    fun getString(@StringRes id: Int): String = MBApplication.getContext().getString(id)
}
