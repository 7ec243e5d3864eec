package com.syrino.android.contexts

import android.app.Application
import android.content.Context
import com.syrino.android.managers.session.Presence
import com.syrino.android.models.data.chat.Conversations
import com.syrino.android.presenters.PaymentController
import timber.log.Timber

class MBApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        // A new start has none of the last one's listeners or session state.
        Presence.reset()
        Conversations.reset()
        PaymentController.reset()
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())
    }

    companion object {
        private var instance: MBApplication? = null
        internal var mainActivity: MainActivity? = null

        /** The app-wide context the resource helpers resolve through. */
        @JvmStatic
        fun getContext(): Context = instance!!

        @JvmStatic
        fun getMainActivity(): MainActivity = mainActivity!!
    }
}
