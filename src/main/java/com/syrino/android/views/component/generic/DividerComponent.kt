/*
 * Reserves a fixed vertical gap by setting its view's height on each render; it has nothing to
 * populate and no listeners.
 */
package com.syrino.android.views.component.generic

import android.view.View
import com.syrino.android.R
import com.syrino.android.extensions.setLayoutParamsHeight
import com.syrino.android.models.component.generic.ViewModel
import com.syrino.android.views.component.BaseComponent

/** Empty space of a fixed height between components. */
class DividerComponent private constructor(private val heightPx: Int) : BaseComponent<DividerComponent, ViewModel>(ViewModel()) {
    override fun getLayoutResource() = R.layout.component_divider

    override fun onInitializeLayout(view: View) = Unit

    override fun onRenderLayout() = rootView.setLayoutParamsHeight(heightPx)

    override fun onPopulateView() = Unit

    companion object {
        /**
         * This factory is the only way to make one, since the constructor is private; heightPx
         * goes to the layout height unchanged.
         */
        @JvmStatic
        fun spaceDivider(heightPx: Int) = DividerComponent(heightPx)
    }
}
