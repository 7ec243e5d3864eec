/*
 * Draws a BadgeModel as a pill-shaped text label. Padding and icon spacing are set once at
 * creation, and each assignment of badgeModel restyles the text, text colour, leading icon and
 * background.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.syrino.android.extensions.dpToPx
import com.syrino.android.models.view.BadgeModel

/** A rounded label: the badge's icon, then its title. */
class BadgeView(context: Context) : AppCompatTextView(context) {
    var badgeModel: BadgeModel? = null
        set(value) {
            field = value
            // Every assignment restyles the view, even when the same model is assigned again.
            refresh()
        }

    init {
        gravity = Gravity.CENTER_VERTICAL
        val padding = 10.dpToPx()
        // Sides get 10dp of padding and top and bottom get 5dp; the icon sits 5dp from the text.
        setPadding(padding, padding / 2, padding, padding / 2)
        compoundDrawablePadding = padding / 2
    }

    private fun refresh() {
        // Assigning null keeps the previous look.
        val badge = badgeModel ?: return
        text = badge.title
        setTextColor(badge.textColor)
        setCompoundDrawablesWithIntrinsicBounds(badge.icon, 0, 0, 0)
        background = GradientDrawable().apply {
            // The radius is far larger than a label's half height, so both ends are fully rounded.
            cornerRadius = 100f
            setColor(badge.backgroundColor)
        }
    }
}
