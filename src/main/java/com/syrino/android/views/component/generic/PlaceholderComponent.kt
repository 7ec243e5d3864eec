/*
 * Draws a loading placeholder whose look is fixed at construction. The private constructor leaves
 * only the two factories: a white block as tall as its content, or a dark block 240dp high. It
 * owns an empty ViewModel, so only onRenderLayout does any work.
 */
package com.syrino.android.views.component.generic

import android.view.View
import android.view.ViewGroup
import com.syrino.android.R
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.setLayoutParamsHeight
import com.syrino.android.models.component.generic.ViewModel
import com.syrino.android.models.utils.MNColor
import com.syrino.android.views.component.BaseComponent

/** A spinner holding the place of content that is loading. */
class PlaceholderComponent private constructor(private val dark: Boolean, private val tall: Boolean) :
    BaseComponent<PlaceholderComponent, ViewModel>(ViewModel()) {

    override fun getLayoutResource() = R.layout.component_placeholder

    override fun onInitializeLayout(view: View) = Unit

    override fun onRenderLayout() {
        rootView.setBackgroundColor(if (dark) MNColor.grey_8 else MNColor.white)
        // WRAP_CONTENT lets the white variant take the height of its own layout.
        rootView.setLayoutParamsHeight(if (tall) getDp(R.dimen.pixel_240dp) else ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onPopulateView() = Unit

    companion object {
        @JvmStatic
        fun whiteSpinnerPlaceholder() = PlaceholderComponent(dark = false, tall = false)

        @JvmStatic
        fun darkSpinnerTallPlaceholder() = PlaceholderComponent(dark = true, tall = true)
    }
}
