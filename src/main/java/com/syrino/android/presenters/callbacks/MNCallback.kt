/*
 * Runs an MNAction or passes a value to an MNConsumer, and skips the call when the callback is
 * null.
 */
package com.syrino.android.presenters.callbacks

object MNCallback {
    @JvmStatic
    fun safeInvoke(action: MNAction?) {
        action?.run()
    }

    @JvmStatic
    fun <T> safeInvoke(consumer: MNConsumer<T>?, value: T) {
        consumer?.accept(value)
    }
}
