package com.syrino.android.views.component

import android.view.View
import android.widget.LinearLayout
import com.syrino.android.R
import com.syrino.android.models.component.BaseComponentModel

/** A component made of other components, stacked vertically. */
abstract class BaseCompositeComponent<T : BaseCompositeComponent<T, M>, M : BaseComponentModel<M>>(model: M) :
    BaseComponent<T, M>(model) {
    private val components = ArrayList<BaseComponent<*, *>>()

    override fun getLayoutResource(): Int = R.layout.component_container

    abstract fun onSetupComponents()

    override fun onInitializeLayout(view: View) = onSetupComponents()

    fun addComponent(component: BaseComponent<*, *>) {
        components.add(component)
        (rootView as LinearLayout).addView(component.createView(inflater, rootView as LinearLayout))
        component.renderAndPopulate()
    }

    override fun onRenderLayout() = components.forEach { it.renderLayout() }

    override fun onPopulateView() = components.forEach { it.populateView() }
}
