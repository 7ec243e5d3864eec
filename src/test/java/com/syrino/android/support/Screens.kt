/*
 * Robolectric helpers for screen tests that start the activity, read visible texts, find views by
 * class and tap by label. texts and all walk the view tree depth first and skip any subtree whose
 * root isn't VISIBLE.
 */
package com.syrino.android.support

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syrino.android.contexts.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the app's activity as Android does. */
fun startApp(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

/** The visible texts under view, in drawing order. */
fun texts(view: View): List<String> {
    if (view.visibility != View.VISIBLE) return emptyList()
    val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
    return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
}

fun <T : View> View.find(id: Int): T = findViewById(id)

/** Every view under root of the given class, in drawing order. */
fun <T : View> all(root: View, type: Class<T>): List<T> {
    val own = if (type.isInstance(root) && root.visibility == View.VISIBLE) listOf(type.cast(root)!!) else emptyList()
    return own + if (root is ViewGroup && root.visibility == View.VISIBLE) (0 until root.childCount).flatMap { all(root.getChildAt(it), type) } else emptyList()
}

/** Taps the visible view showing text. */
fun tap(root: View, text: String) {
    // When no visible TextView shows exactly text, this fails and lists the visible texts.
    val view = all(root, TextView::class.java).firstOrNull { it.text.toString() == text } ?: throw AssertionError("No '$text' in ${texts(root)}")
    var target: View = view
    // Climbs to the nearest ancestor with a click listener, so tapping a label inside a clickable
    // row taps the row. If no ancestor has a listener, the topmost view reached is clicked.
    while (!target.hasOnClickListeners() && target.parent is View) target = target.parent as View
    target.performClick()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()
