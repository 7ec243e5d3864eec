/*
 * Sends a broadcast with the given action and extras. setPackage limits delivery to receivers in
 * this app's own package.
 */
package com.syrino.android.presenters.utils

import android.content.Intent
import android.os.Bundle
import com.syrino.android.contexts.MBApplication

object BroadcastUtil {
    /** A broadcast that only this app receives. */
    @JvmStatic
    fun sendLocalBroadcast(action: String, extras: Bundle) {
        val context = MBApplication.getContext()
        context.sendBroadcast(Intent(action).setPackage(context.packageName).putExtras(extras))
    }
}
