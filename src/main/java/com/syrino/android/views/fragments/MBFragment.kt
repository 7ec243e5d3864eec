package com.syrino.android.views.fragments

import androidx.fragment.app.Fragment
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.views.navigation.FragmentNavigator

/** The app's fragments: each is the SubscriptionHandler of the calls it makes. */
open class MBFragment : Fragment(), SubscriptionHandler {
    override fun isViewAvailable(): Boolean = isAdded && view != null && !isRemoving

    /** Runs after the current main-thread work, while the view is there. */
    fun post(action: () -> Unit) {
        view?.post { if (isViewAvailable()) action() }
    }

    fun show() = FragmentNavigator.showFragment(this)
}
