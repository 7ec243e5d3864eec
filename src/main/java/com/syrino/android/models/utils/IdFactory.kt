/*
 * Hands out activity-result request codes from one atomic counter shared by all callers.
 */
package com.syrino.android.models.utils

import java.util.concurrent.atomic.AtomicInteger

object IdFactory {
    private val nextRequestCode = AtomicInteger(1000)

    /**
     * The first call gives 1001, and the mask keeps every code within 0..65535, so 66536 becomes
     * 1000.
     */
    @JvmStatic
    fun generateActivityResultRequestCode(): Int = nextRequestCode.incrementAndGet() and 0xFFFF
}
