/*
 * Hosts every screen in one FrameLayout that FragmentNavigator fills, and publishes itself as
 * MBApplication.mainActivity until it is destroyed. A fresh start loads the community, then the
 * signed-in member, then shows the conversation list. A failure at either step shows an error
 * dialog whose retry runs the whole chain again. Results of other activities come back through
 * per-call registrations on the activity result registry.
 */
package com.syrino.android.contexts

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.syrino.android.R
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.User
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.views.fragments.chat.ConversationListFragment
import com.syrino.android.views.utils.DialogUtil
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.navigation.FragmentNavigator

/**
 * The launcher: hosts the fragment stack that FragmentNavigator drives.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // After the process was ended nothing is loaded: the app starts afresh, not with its old screens.
        super.onCreate(savedInstanceState.takeIf { User.hasCurrent() })
        MBApplication.mainActivity = this
        setContentView(FrameLayout(this).apply { id = R.id.fragment_container })
        // A restored fragment means the screens are back already, so loading runs only when the
        // container is empty.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) start()
    }

    /** Loads the community and the signed-in member, then opens the chat list. */
    private fun start() {
        val handler = object : SubscriptionHandler {
            // Reports the view as unavailable once the activity is destroyed.
            override fun isViewAvailable() = !isDestroyed
        }
        val onError = MNConsumer<CommandError> { error -> DialogUtil.showError(error) { start() } }
        Community.refresh(handler, {
            User.fetchCurrent(handler, { FragmentNavigator.showFragment(ConversationListFragment()) }, onError)
        }, onError)
    }

    private var nextRequest = 0

    /** Starts intent; its result goes to onResult. */
    fun startForResult(intent: Intent, onResult: (ActivityResult) -> Unit) =
        launch(ActivityResultContracts.StartActivityForResult(), intent, onResult)

    fun <I, O> launch(contract: ActivityResultContract<I, O>, input: I, onResult: (O) -> Unit) {
        // Each call registers under a new key (request0, request1, ...) so an earlier registration
        // is not replaced.
        activityResultRegistry.register("request${nextRequest++}", contract) { onResult(it) }.launch(input)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The navigator gets the back press first; the system handles it only when that returns
        // false.
        if (!FragmentNavigator.handleBackPressed()) super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        (FragmentNavigator.currentFragment() as? FullComponentFragment)?.onUpdateFragmentView(intent)
    }

    override fun onDestroy() {
        // Identity check so a newer activity that already took the slot keeps it.
        if (MBApplication.mainActivity === this) MBApplication.mainActivity = null
        super.onDestroy()
    }
}
