package com.syrino.android.presenters.utils

import android.os.Bundle
import androidx.fragment.app.Fragment
import java.io.Serializable

object HackUtil {
    /** Puts value into the fragment's arguments, creating them if needed. */
    @JvmStatic
    fun attachFragmentArg(fragment: Fragment, key: String, value: Serializable) {
        val arguments = fragment.arguments ?: Bundle().also { fragment.arguments = it }
        arguments.putSerializable(key, value)
    }
}
