package com.syrino.android.models.constants

/**
 * Column weights of a split container. EQUAL, LEFT_ONLY and CENTER_ONLY are named layouts; any
 * other value packs the weights as decimal digits: hundreds = left, tens = center, units = right
 * (121 gives 1, 2, 1).
 */
object ColumnWidth {
    const val EQUAL = 0
    const val LEFT_ONLY = 2
    const val CENTER_ONLY = 311

    @JvmStatic
    fun getLeftWeight(width: Int): Int = when (width) {
        EQUAL, LEFT_ONLY -> 1
        CENTER_ONLY -> 0
        else -> width / 100 % 10
    }

    @JvmStatic
    fun getCenterWeight(width: Int): Int = when (width) {
        EQUAL, CENTER_ONLY -> 1
        LEFT_ONLY -> 0
        else -> width / 10 % 10
    }

    @JvmStatic
    fun getRightWeight(width: Int): Int = when (width) {
        EQUAL -> 1
        LEFT_ONLY, CENTER_ONLY -> 0
        else -> width % 10
    }
}
