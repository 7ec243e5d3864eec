package com.syrino.android.views.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import com.google.android.material.imageview.ShapeableImageView

class IconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ShapeableImageView(context, attrs) {
    init {
        scaleType = ScaleType.CENTER_CROP
    }

    /** Square, sizeDp on each side. */
    fun setIconSize(sizeDp: Int) {
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp.toFloat(), resources.displayMetrics).toInt()
        val params = layoutParams ?: ViewGroup.LayoutParams(px, px)
        params.width = px
        params.height = px
        layoutParams = params
    }
}
