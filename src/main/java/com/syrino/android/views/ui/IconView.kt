package com.syrino.android.views.ui

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.google.android.material.imageview.ShapeableImageView
import com.syrino.android.extensions.dpToPx

class IconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ShapeableImageView(context, attrs) {
    init {
        scaleType = ScaleType.CENTER_CROP
    }

    /** Square, sizeDp on each side. */
    fun setIconSize(sizeDp: Int) {
        val px = sizeDp.dpToPx()
        val params = layoutParams ?: ViewGroup.LayoutParams(px, px)
        params.width = px
        params.height = px
        layoutParams = params
    }
}
