package com.syrino.android.views.utils

import android.view.View
import android.view.ViewGroup

object ViewHelper {
    /** Sets a view's layout width and height, in pixels. */
    @JvmStatic
    fun alterViewDimensions(view: View, width: Int, height: Int) {
        val params = view.layoutParams ?: ViewGroup.LayoutParams(width, height)
        params.width = width
        params.height = height
        view.layoutParams = params
    }
}
