/*
 * A ProgressBar set to spin indeterminately from construction. Its size and tint change only
 * through setSize and setColor, and each applies at once.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.content.res.ColorStateList
import android.widget.ProgressBar
import com.syrino.android.extensions.dpToPx
import com.syrino.android.models.utils.MNColor
import com.syrino.android.views.utils.ViewHelper

/** An indeterminate spinner; colour style 0 dark, 1 white. */
class SpinnerView(context: Context) : ProgressBar(context) {
    init {
        isIndeterminate = true
    }

    fun setSize(sizeDp: Int) {
        ViewHelper.alterViewDimensions(this, sizeDp.dpToPx(), sizeDp.dpToPx())
    }

    fun setColor(colorStyle: Int) {
        // Any style other than 1 gives grey_8.
        indeterminateTintList = ColorStateList.valueOf(if (colorStyle == 1) MNColor.white else MNColor.grey_8)
    }
}
