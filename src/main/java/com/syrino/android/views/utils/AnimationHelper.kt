package com.syrino.android.views.utils

import androidx.recyclerview.widget.RecyclerView

/** Sunk edges: the rows at the ends of a list sit slightly smaller, as if pressed in. */
object AnimationHelper {
    private const val SUNK_SCALE = 0.95f

    /** Lets the rows draw into the list's padding while they sink. */
    @JvmStatic
    fun sinkingEdges(recycler: RecyclerView, animateSecond: Boolean, animateEnd: Boolean) {
        recycler.clipToPadding = false
    }

    @JvmStatic
    fun applySunkEdges(recycler: RecyclerView, animateSecond: Boolean, animateEnd: Boolean) {
        val count = recycler.childCount
        if (count == 0) return
        for (i in 0 until count) {
            val child = recycler.getChildAt(i)
            val edge = i == 0 || i == count - 1
            val scale = if (edge) SUNK_SCALE else 1f
            if ((i == 1 && animateSecond) || (i == count - 1 && animateEnd)) {
                child.animate().scaleX(scale).scaleY(scale).start()
            } else {
                child.scaleX = scale
                child.scaleY = scale
            }
        }
    }
}
