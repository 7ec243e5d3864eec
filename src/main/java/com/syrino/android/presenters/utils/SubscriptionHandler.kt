package com.syrino.android.presenters.utils

/**
 * Whoever a network call answers to: results reach it only while its view is available.
 */
interface SubscriptionHandler {
    fun isViewAvailable(): Boolean
}
