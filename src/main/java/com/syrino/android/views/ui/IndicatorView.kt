/*
 * A small round badge whose look is rebuilt from its fields after every change. Each setter stores
 * one value and calls refresh, which draws a new oval background with a white 2 dp ring, sets the
 * count text and resizes the view to a square. The init block calls refresh once, so a new view
 * already has its default colour and size.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.syrino.android.extensions.dpToPx
import com.syrino.android.models.json.data.ThemeData
import com.syrino.android.models.utils.MNColor
import com.syrino.android.views.utils.ViewHelper

/**
 * A round indicator: a dot (style 0) or a bubble with a count (style 1). Colour styles: 0 green
 * (presence), 1 red (activity), 2 the theme's button colour.
 */
class IndicatorView(context: Context) : AppCompatTextView(context) {
    private var colorStyle = 0
    private var theme: ThemeData? = null
    private var style = 0
    private var count = 0
    /**
     * The default 2 gives a dot of (6 + 2 * 2) = 10 dp.
     */
    private var sizeStep = 2

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        refresh()
    }

    fun setColorStyle(colorStyle: Int) { this.colorStyle = colorStyle; refresh() }

    fun setThemeContext(theme: ThemeData) { this.theme = theme; refresh() }

    fun setCount(count: Int) { this.count = count; refresh() }

    fun setStyle(style: Int) { this.style = style; refresh() }

    /** 0 fits a count; 1 and up are dots of 8, 10, 12... dp. */
    fun setSize(sizeStep: Int) { this.sizeStep = sizeStep; refresh() }

    private fun refresh() {
        val color = when (colorStyle) {
            1 -> Color.parseColor("#E53935")
            // With no theme set, this falls back to MNColor.primary.
            2 -> theme?.buttonColor ?: MNColor.primary
            else -> Color.parseColor("#2EB872")
        }
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
            setStroke(2.dpToPx(), Color.WHITE)
        }
        // A zero or negative count, or style 0, leaves the text empty, so the view reads as a
        // plain dot.
        text = if (style == 1 && count > 0) "$count" else ""
        // Step 0 gives 18 dp to fit digits, and step 3 gives (6 + 6) = 12 dp.
        val size = if (sizeStep == 0) 18.dpToPx() else (6 + 2 * sizeStep).dpToPx()
        ViewHelper.alterViewDimensions(this, size, size)
    }
}
