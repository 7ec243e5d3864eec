/*
 * Shows a pill-shaped badge laid out as a count, then a title. The height is fixed at 32dp and the
 * width always wraps its content. The count setter formats the number and picks its color.
 * Clicking the badge swaps the count for a spinner, and clicking again swaps it back.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import com.syrino.android.R
import com.syrino.android.extensions.ColorPainter
import com.syrino.android.extensions.alterPadding
import com.syrino.android.extensions.getColor
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.getDrawable
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.visible

/**
 * Component that displays a count with a title.
 * In the default operating mode, clicking this badge will trigger the display of a spinner.
 */
class BadgeWithCountView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : LinearLayout(context, attrs, defStyle) {

    //region Members
    private val spinnerView = SpinnerView(context)
    private val countTextView = CustomTextView(context)
    private val titleTextView = CustomTextView(context)
    //endregion

    var count = -1
        set(value) {
            // A negative value shows the em-dash placeholder instead of a number.
            countTextView.text = if (value < 0) emptyCountText else "$value"

            // Only 0, 1 and 2 use the active color. For example, 5 and the placeholder value -1
            // both use the inactive color.
            val color = when (value) {
                in 0..2 -> activeCountColor
                else -> inactiveCountColor
            }

            countTextView.setTextColor(color)
            field = value
        }

    //region Initializer and Companion
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        background = getDrawable(R.drawable.rounded_rectangle_2dp_fill)
        // Tints the rounded-rectangle background grey.
        ColorPainter.paintColor(background, getColor(R.color.grey_8))

        setOnClickListener { handleBadgeClick(view = it) }

        spinnerView.setSize(10)
        spinnerView.setColor(1)
        // The spinner starts hidden, so the count is visible first and the first click shows the
        // spinner.
        spinnerView.visible(false)

        // A minimum width keeps a single digit or the dash from shrinking the badge.
        countTextView.minWidth = minCountWidth

        countTextView.setTextAppearance(R.style.TextStyle4_Grey4_Bold)
        // The initializer does not run the setter: the default count is shown through it here.
        count = -1

        titleTextView.alterPadding(getDp(R.dimen.pixel_4dp))

        titleTextView.setTextAppearance(R.style.TextStyle5_Grey4_Regular)

        // The row reads: 16dp gap, spinner, count, 8dp gap, title, 16dp gap. The spinner and count
        // share one slot, and only one of them is visible at a time.
        addView(Space(context).apply { minimumWidth = horizontalSpacing })
        addView(spinnerView)
        addView(countTextView)
        addView(Space(context).apply { minimumWidth = smallSpacing })
        addView(titleTextView)
        addView(Space(context).apply { minimumWidth = horizontalSpacing })
    }

    /**
     * These values are computed once, when the companion is initialized, and are shared by every
     * instance.
     */
    companion object {
        private val HEIGHT = getDp(R.dimen.pixel_32dp)
        private val horizontalSpacing = getDp(R.dimen.pixel_16dp)
        private val smallSpacing = getDp(R.dimen.pixel_8dp)
        private val minCountWidth = getDp(R.dimen.pixel_10dp)
        private val emptyCountText = getString(R.string.symbol_em_dash)
        private val activeCountColor = getColor(R.color.color_5)
        private val inactiveCountColor = getColor(R.color.color_18)
    }
    //endregion

    //region Internal
    private fun handleBadgeClick(view: View) {
        // The click toggles the slot: a visible count gives true and shows the spinner, and a
        // hidden count gives false and brings the count back.
        val shouldShowSpinner = countTextView.visibility == View.VISIBLE
        showSpinner(shouldShowSpinner)
    }
    //endregion

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        // Enforce WRAP_CONTENT to always be set for the width.
        params?.width = LayoutParams.WRAP_CONTENT

        // A null params passes through unchanged.
        super.setLayoutParams(params)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is forced to exactly HEIGHT whatever the parent asks for. The width spec is
        // passed through untouched.
        val heightSpec = MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, heightSpec)
    }

    fun showSpinner(
        shouldShowSpinner: Boolean = true
    ) {
        // The spinner and the count are always given opposite visibility.
        spinnerView.visible(shouldShowSpinner)
        countTextView.visible(!shouldShowSpinner)
    }

    fun setTitle(title: String) {
        titleTextView.text = title
    }
}
