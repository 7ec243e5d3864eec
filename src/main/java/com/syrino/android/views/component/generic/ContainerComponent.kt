/*
 * Holds child components in a vertical LinearLayout and passes render and populate on to each one.
 * Children added before the layout exists wait in the list and are attached when the layout
 * initializes; children added later are attached at once. Style and full width are read when
 * rendering, and a background is drawn only when the model's colour is valid.
 */
package com.syrino.android.views.component.generic

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.syrino.android.R
import com.syrino.android.extensions.ColorPainter
import com.syrino.android.extensions.getDrawable
import com.syrino.android.extensions.isValidColor
import com.syrino.android.extensions.setLayoutParamsWidth
import com.syrino.android.models.component.generic.ContainerModel
import com.syrino.android.views.component.BaseComponent

/** Children stacked vertically. Style 0 is a flat box; any other style is a rounded card. */
class ContainerComponent(model: ContainerModel) : BaseComponent<ContainerComponent, ContainerModel>(model) {
    /**
     * The list order is the view order, and the list drives every render and populate pass.
     */
    private val children = ArrayList<BaseComponent<*, *>>()
    private var style = 0
    private var fullWidth = false

    override fun getLayoutResource() = R.layout.component_container

    override fun onInitializeLayout(view: View) = children.forEach { attach(it) }

    fun setStyle(style: Int): ContainerComponent {
        this.style = style
        return this
    }

    fun setAsFullWidth(): ContainerComponent {
        fullWidth = true
        return this
    }

    fun addChild(child: BaseComponent<*, *>): ContainerComponent {
        children.add(child)
        // Before the layout exists the child waits for onInitializeLayout, so it is attached
        // exactly once either way.
        if (isLayoutInitialized) attach(child)
        return self
    }

    fun removeAllChildren() {
        children.clear()
        // Clears both the list and the views, so later passes do not touch removed children.
        if (isLayoutInitialized) (rootView as LinearLayout).removeAllViews()
    }

    private fun attach(child: BaseComponent<*, *>) {
        val layout = rootView as LinearLayout
        // Each child builds its view into this layout and is rendered and populated right away.
        layout.addView(child.createView(inflater, layout))
        child.renderAndPopulate()
    }

    override fun onRenderLayout() {
        // The width is widened here but never narrowed back.
        if (fullWidth) rootView.setLayoutParamsWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        val color = model.backgroundColor
        // An invalid colour leaves the current background as it is.
        if (color.isValidColor) {
            if (style == 0) rootView.setBackgroundColor(color)
            else rootView.background = R.drawable.rounded_rectangle_4dp_fill.getDrawable().also { ColorPainter.paintColor(it, color) }
        }
        children.forEach { it.renderLayout() }
    }

    override fun onPopulateView() = children.forEach { it.populateView() }
}
