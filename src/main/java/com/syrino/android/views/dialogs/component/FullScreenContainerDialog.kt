package com.syrino.android.views.dialogs.component

import android.content.Intent
import androidx.fragment.app.DialogFragment

/**
 * The activity-level host: a full-screen dialog that takes the results of activities started
 * for a result and hands them to the handler set last.
 */
class FullScreenContainerDialog : DialogFragment() {
    private var activityResultHandler: ((Int?, Int?, Intent?) -> Unit)? = null

    fun setActivityResultHandler(handler: (requestCode: Int?, resultCode: Int?, data: Intent?) -> Unit) {
        activityResultHandler = handler
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityResultHandler?.invoke(requestCode, resultCode, data)
    }

    companion object {
        private var instance: FullScreenContainerDialog? = null

        @JvmStatic
        fun getInstance(): FullScreenContainerDialog = instance ?: FullScreenContainerDialog().also { instance = it }

        @JvmStatic
        fun forceDismissIfShowing() {
            instance?.takeIf { it.isAdded }?.dismissAllowingStateLoss()
        }
    }
}
