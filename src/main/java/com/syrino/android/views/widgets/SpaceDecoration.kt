/*
 * Adds spacePx below every row except the last. When drawDivider is set, it also fills each gap
 * with a grey_2 rectangle as wide as the row.
 */
package com.syrino.android.views.widgets

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.models.utils.MNColor

/** spacePx between rows; with drawDivider the space is drawn as a line. */
class SpaceDecoration(private val spacePx: Int, private val drawDivider: Boolean) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { color = MNColor.grey_2 }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The test uses state.itemCount, so only the last adapter item goes without a gap, even
        // while other rows are off screen.
        if (parent.getChildAdapterPosition(view) < state.itemCount - 1) outRect.bottom = spacePx
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // onDraw runs before the children draw, so the bars sit beneath the rows.
        if (!drawDivider) return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            canvas.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + spacePx).toFloat(), paint)
        }
    }
}
