/*
 * Draws a LinearLayout row with one tinted ImageView for each resource id in the model, rebuilt on
 * each populate. Size and colour style are kept in the component and applied when populating; the
 * row's gravity comes from the model on render.
 */
package com.syrino.android.views.component.generic

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.syrino.android.R
import com.syrino.android.extensions.dpToPx
import com.syrino.android.models.component.generic.IconGroupModel
import com.syrino.android.models.utils.MNColor
import com.syrino.android.views.component.BaseComponent

/** A row of icons. The colour style: 0 dark, 1 white, 2 grey. */
class IconGroupComponent(model: IconGroupModel) : BaseComponent<IconGroupComponent, IconGroupModel>(model) {
    private var sizeDp = 24
    private var colorStyle = 0

    override fun getLayoutResource() = R.layout.component_icon_group

    override fun onInitializeLayout(view: View) = Unit

    fun setSize(sizeDp: Int): IconGroupComponent {
        this.sizeDp = sizeDp
        return this
    }

    fun setColor(colorStyle: Int): IconGroupComponent {
        this.colorStyle = colorStyle
        return this
    }

    override fun onRenderLayout() {
        (rootView as LinearLayout).gravity = model.iconGravity
    }

    override fun onPopulateView() {
        val row = rootView as LinearLayout
        // Views are cleared first so that repeated populates do not duplicate icons.
        row.removeAllViews()
        // Width and height both use this value, so every icon is a square sizeDp on each side.
        val px = sizeDp.dpToPx()
        // Any style other than 1 or 2 falls back to black.
        val tint = when (colorStyle) {
            1 -> MNColor.white
            2 -> MNColor.grey_5
            else -> MNColor.black
        }
        model.iconResIds.forEach { id ->
            row.addView(ImageView(row.context).apply {
                setImageResource(id)
                setColorFilter(tint)
            }, LinearLayout.LayoutParams(px, px))
        }
    }
}
