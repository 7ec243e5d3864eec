package com.syrino.android.views.utils

import android.view.View
import android.view.ViewGroup

object ViewHelper {
    @JvmStatic
    fun alterViewDimensions(view: View, width: Int, height: Int) {
        val params = view.layoutParams ?: ViewGroup.LayoutParams(width, height)
        params.width = width
        params.height = height
        view.layoutParams = params
    }
}
