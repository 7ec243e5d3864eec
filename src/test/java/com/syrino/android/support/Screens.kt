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
