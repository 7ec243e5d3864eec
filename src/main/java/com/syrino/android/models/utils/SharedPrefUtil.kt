/*
 * Reads and writes strings in one private preferences file of the application context; a missing
 * key reads as empty text, and apply saves writes asynchronously.
 */
package com.syrino.android.models.utils

import android.content.Context
import com.syrino.android.contexts.MBApplication

object SharedPrefUtil {
    private fun prefs() = MBApplication.getContext().getSharedPreferences("syrino", Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(key: String): String = prefs().getString(key, "") ?: ""

    @JvmStatic
    fun putString(key: String, value: String) {
        prefs().edit().putString(key, value).apply()
    }
}
