/*
 * Shows a fixed button with no model data. Its text is set once when the layout is initialized,
 * which requires the layout's root view to be a Button; rendering and populating do nothing.
 */
package com.syrino.android.views.component.specialized

import android.view.View
import android.widget.Button
import com.syrino.android.R
import com.syrino.android.models.component.generic.ViewModel
import com.syrino.android.views.component.BaseComponent

/** "Change cover", under the profile's cover image. */
class CoverButtonComponent : BaseComponent<CoverButtonComponent, ViewModel>(ViewModel()) {
    override fun getLayoutResource() = R.layout.component_button

    override fun onInitializeLayout(view: View) {
        (view as Button).setText(R.string.change_cover)
    }

    override fun onRenderLayout() = Unit

    override fun onPopulateView() = Unit
}
