package com.syrino.android.support

import android.os.Looper
import com.syrino.android.models.data.Community
import com.syrino.android.models.utils.SharedPrefUtil
import com.syrino.android.presenters.integration.JiraFiler
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.stubs.StubServer
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Starts the stub server and points the app at it; loads the community as the app start does. */
class StubRule(private val loadCommunity: Boolean = true) : ExternalResource() {
    lateinit var server: StubServer

    val handler = object : SubscriptionHandler {
        override fun isViewAvailable() = true
    }

    override fun before() {
        server = StubServer().start()
        SharedPrefUtil.putString(NetworkPresenter.BASE_URL_KEY, server.baseUrl)
        SharedPrefUtil.putString(JiraFiler.BASE_URL_KEY, server.baseUrl + "/jira")
        if (loadCommunity) {
            var loaded = false
            Community.refresh(handler, { loaded = true }, { throw AssertionError(it.message) })
            idleUntil { loaded }
        }
    }

    override fun after() = server.stop()
}

/** Runs the main looper until the condition holds (network results arrive from other threads). */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        assertTrue("timed out waiting", System.currentTimeMillis() < deadline)
        Thread.sleep(10)
    }
}
