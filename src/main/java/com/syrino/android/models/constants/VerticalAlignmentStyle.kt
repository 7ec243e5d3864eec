/*
 * Maps the 0–2 vertical style codes to three forms a layout can use: a Gravity flag, a bias from 0
 * to 1, and a RelativeLayout rule. In each map, an unknown code gives the same result as top.
 */
package com.syrino.android.models.constants

import android.view.Gravity
import android.widget.RelativeLayout

/** 0 = top, 1 = center, 2 = bottom. */
object VerticalAlignmentStyle {
    const val TOP = 0
    const val CENTER = 1
    const val BOTTOM = 2

    @JvmStatic
    fun mapStyleToGravity(style: Int): Int = when (style) {
        CENTER -> Gravity.CENTER_VERTICAL
        BOTTOM -> Gravity.BOTTOM
        else -> Gravity.TOP
    }

    @JvmStatic
    fun mapStyleToBias(style: Int): Float = when (style) {
        CENTER -> 0.5f
        BOTTOM -> 1f
        else -> 0f
    }

    @JvmStatic
    fun mapStyleToRelativeLayout(style: Int): Int = when (style) {
        CENTER -> RelativeLayout.CENTER_IN_PARENT
        BOTTOM -> RelativeLayout.ALIGN_PARENT_BOTTOM
        else -> RelativeLayout.ALIGN_PARENT_TOP
    }
}
