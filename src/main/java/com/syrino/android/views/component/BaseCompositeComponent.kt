/*
 * Inflates a container layout. While the layout is initialised, subclasses add parts through
 * addComponent in onSetupComponents. Each part is created in contentContainer(), then rendered and
 * populated at once. The list keeps the parts, so later render and populate calls on the composite
 * repeat for each part in order.
 */
package com.syrino.android.views.component

import android.view.View
import android.view.ViewGroup
import com.syrino.android.R
import com.syrino.android.models.component.BaseComponentModel

/** A component made of other components, stacked vertically. */
abstract class BaseCompositeComponent<T : BaseCompositeComponent<T, M>, M : BaseComponentModel<*>>(model: M) :
    BaseComponent<T, M>(model) {
    private val components = ArrayList<BaseComponent<*, *>>()

    override fun getLayoutResource(): Int = R.layout.component_container

    abstract fun onSetupComponents()

    override fun onInitializeLayout(view: View) = onSetupComponents()

    /** Where the parts go. */
    protected open fun contentContainer(): ViewGroup = rootView as ViewGroup

    fun addComponent(component: BaseComponent<*, *>) {
        components.add(component)
        // This uses the composite's inflater, so it needs createView to have run first.
        contentContainer().addView(component.createView(inflater, contentContainer()))
        component.renderAndPopulate()
    }

    override fun onRenderLayout() = Unit

    override fun onPopulateView() = Unit

    override fun renderChildren() = components.forEach { it.renderLayout() }

    override fun populateChildren() = components.forEach { it.populateView() }
}
