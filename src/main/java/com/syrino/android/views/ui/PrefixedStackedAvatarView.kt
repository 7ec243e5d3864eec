/*
 * Builds a row or column of round avatar icons from a list, plus an optional leading icon. The
 * size, spacing and limit setters only store values, so call them before setAvatars, which
 * rebuilds every child from those values; setLayout takes effect at once. loadLeadingAvatar
 * inserts its icon at index 0 and reuses it on later calls. The next setAvatars removes that icon
 * and forgets it, so load the leading avatar after setting the list.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.syrino.android.extensions.load
import com.syrino.android.extensions.setMargins
import com.syrino.android.models.data.shared.Avatar

/**
 * A leading avatar followed by up to maxItemCount avatars overlapping by spacing, and "+N" for the
 * rest of originalAvatarCount. Layout 0 is horizontal, 1 vertical.
 */
class PrefixedStackedAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var sizeDp = 40
    private var spacing = 0
    private var maxItemCount = 3
    private var originalAvatarCount = 0
    private var leading: IconView? = null

    fun setSize(sizeDp: Int) { this.sizeDp = sizeDp }

    fun setSpacing(spacing: Int) { this.spacing = spacing }

    fun setLayout(layout: Int) { orientation = if (layout == 1) VERTICAL else HORIZONTAL }

    fun setMaxItemCount(count: Int) { maxItemCount = count }

    fun setOriginalAvatarCount(count: Int) { originalAvatarCount = count }

    fun setAvatars(avatars: List<Avatar>) {
        removeAllViews()
        leading = null
        avatars.take(maxItemCount).forEachIndexed { index, avatar ->
            addView(icon().apply { if (avatar.hasAvatarUrl) load(avatar.avatarUrl) })
            if (index > 0) getChildAt(childCount - 1).setMargins(start = -spacing)
        }
        // For example, originalAvatarCount 7 with 5 avatars and maxItemCount 3 gives "+4".
        val more = originalAvatarCount - minOf(avatars.size, maxItemCount)
        if (more > 0) addView(CustomTextView(context).apply { text = "+$more" })
    }

    fun loadLeadingAvatar(url: String) {
        val view = leading ?: icon().also { leading = it; addView(it, 0) }
        view.load(url)
    }

    private fun icon() = IconView(context).apply {
        setIconSize(sizeDp)
        // A corner size of half the height turns the square icon into a circle.
        shapeAppearanceModel = shapeAppearanceModel.withCornerSize { it.height() / 2 }
        contentDescription = "avatar"
    }
}
