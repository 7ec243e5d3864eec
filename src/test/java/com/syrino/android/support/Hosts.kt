/*
 * Test helpers that place a component in a real MainActivity and force a layout at a chosen pixel
 * size, 1080 by 1920 by default.
 */
package com.syrino.android.support

import android.view.View
import android.widget.FrameLayout
import com.syrino.android.contexts.MainActivity
import com.syrino.android.views.component.BaseComponent
import org.robolectric.Robolectric

/** Shows a component in the app's activity, as a screen's body would, and lays it out. */
fun <C : BaseComponent<*, *>> host(component: C, width: Int = 1080, height: Int = 1920): C {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val parent = activity.findViewById<FrameLayout>(com.syrino.android.R.id.fragment_container)
    parent.addView(component.createView(activity.layoutInflater, parent))
    // Rendering runs after the view joins fragment_container, and layout runs last, so measured
    // sizes include the rendered content.
    component.renderAndPopulate()
    layout(parent, width, height)
    return component
}

/**
 * EXACTLY specs make the view take exactly the given pixels.
 */
fun layout(view: View, width: Int = 1080, height: Int = 1920) {
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, width, height)
}
