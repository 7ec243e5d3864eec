package com.syrino.android.presenters.callbacks

import timber.log.Timber

fun interface MNConsumer<T> {
    @Throws(Exception::class)
    fun acceptThrows(t: T)

    // Failures are logged, never thrown at the caller.
    fun accept(t: T) {
        try {
            acceptThrows(t)
        } catch (e: Exception) {
            Timber.e(e, "Consumer failed")
        }
    }
}
