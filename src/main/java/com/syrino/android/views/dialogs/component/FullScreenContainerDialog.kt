package com.syrino.android.views.dialogs.component

import android.content.Intent
import androidx.fragment.app.DialogFragment
import com.syrino.android.views.navigation.FragmentNavigator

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

        /** Closes the full-screen flow: this dialog when shown, else the screen over the main stack. */
        @JvmStatic
        fun forceDismissIfShowing() {
            instance?.takeIf { it.isAdded }?.dismissAllowingStateLoss() ?: FragmentNavigator.handleBackPressed()
        }
    }
}
