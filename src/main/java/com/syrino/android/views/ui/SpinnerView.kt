package com.syrino.android.views.ui

import android.content.Context
import android.content.res.ColorStateList
import android.view.ViewGroup
import android.widget.ProgressBar
import com.syrino.android.extensions.dpToPx
import com.syrino.android.models.utils.MNColor

/** An indeterminate spinner; colour style 0 dark, 1 white. */
class SpinnerView(context: Context) : ProgressBar(context) {
    init {
        isIndeterminate = true
    }

    fun setSize(sizeDp: Int) {
        val px = sizeDp.dpToPx()
        layoutParams = (layoutParams ?: ViewGroup.LayoutParams(px, px)).apply { width = px; height = px }
    }

    fun setColor(colorStyle: Int) {
        indeterminateTintList = ColorStateList.valueOf(if (colorStyle == 1) MNColor.white else MNColor.grey_8)
    }
}
