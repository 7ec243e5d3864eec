package com.syrino.android.views.ui

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.imageview.ShapeableImageView
import com.syrino.android.extensions.dpToPx
import com.syrino.android.views.utils.ViewHelper

class IconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ShapeableImageView(context, attrs) {
    init {
        // A scale type that the layout gives stays (a word on a placeholder shows whole).
        if (attrs?.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) scaleType = ScaleType.CENTER_CROP
    }

    /** Square, sizeDp on each side. */
    fun setIconSize(sizeDp: Int) {
        ViewHelper.alterViewDimensions(this, sizeDp.dpToPx(), sizeDp.dpToPx())
    }
}
