/*
 * Wraps a View that was built elsewhere as a component. inflateView returns that same view instead
 * of inflating a layout, so the layout resource is 0 and no hook fills any content. The only
 * setting is setMatchParentHeight, which takes effect when onRenderLayout runs.
 */
package com.syrino.android.views.component.generic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syrino.android.extensions.setLayoutParamsHeight
import com.syrino.android.models.component.generic.ViewModel
import com.syrino.android.views.component.BaseComponent

/** Hosts a view built in code. */
class ViewComponent<V : View>(val view: V) : BaseComponent<ViewComponent<V>, ViewModel>(ViewModel()) {
    /**
     * A one-way switch: nothing sets it back to false.
     */
    private var matchParentHeight = false

    override fun getLayoutResource() = 0

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?): View = view

    override fun onInitializeLayout(view: View) = Unit

    fun setMatchParentHeight(): ViewComponent<V> {
        matchParentHeight = true
        return this
    }

    override fun onRenderLayout() {
        if (matchParentHeight) view.setLayoutParamsHeight(ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onPopulateView() = Unit
}
