/*
 * Renders a ButtonModel as a Button whose fill and text colour follow a style number, and whose
 * horizontal place in a LinearLayout follows an anchor. Style and anchor are kept in the
 * component, not the model, and take effect on the next render. The title is set on populate.
 */
package com.syrino.android.views.component.generic

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.syrino.android.R
import com.syrino.android.extensions.ColorPainter
import com.syrino.android.extensions.getDrawable
import com.syrino.android.models.component.generic.ButtonModel
import com.syrino.android.models.constants.HorizontalAlignmentStyle
import com.syrino.android.models.utils.MNColor
import com.syrino.android.views.component.BaseComponent

/** A button. Styles from 100 up are filled (primary); below, outlined in grey. */
class ButtonComponent(model: ButtonModel) : BaseComponent<ButtonComponent, ButtonModel>(model) {
    private var style = 0
    private var anchor = HorizontalAlignmentStyle.START

    override fun getLayoutResource() = R.layout.component_button

    override fun onInitializeLayout(view: View) {
        // Both checks run at click time, so a busy button ignores taps even though onRenderLayout
        // leaves it enabled.
        view.setOnClickListener { if (model.isEnabled && !model.isBusy()) model.onClickHandler?.run() }
    }

    fun setStyle(style: Int): ButtonComponent {
        this.style = style
        return this
    }

    fun setHorizontalAnchor(anchor: Int): ButtonComponent {
        this.anchor = anchor
        return this
    }

    override fun onRenderLayout() {
        val button = rootView as Button
        val primary = style >= 100
        // Example: style 100 gives a primary fill with white text, and style 99 gives a grey_2
        // fill with black text.
        button.background = R.drawable.rounded_rectangle_4dp_fill.getDrawable().also {
            ColorPainter.paintColor(it, if (primary) MNColor.primary else MNColor.grey_2)
        }
        button.setTextColor(if (primary) MNColor.white else MNColor.black)
        button.isEnabled = model.isEnabled
        (button.layoutParams as? LinearLayout.LayoutParams)?.let {
            it.gravity = HorizontalAlignmentStyle.mapStyleToGravity(anchor)
            it.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    override fun onPopulateView() {
        (rootView as Button).text = model.title
    }
}
