/*
 * Sets a top gap for each chat row by comparing its sender id with the sender id of the row
 * before. Both ids are looked up in the sequencer by adapter position.
 */
package com.syrino.android.views.widgets

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.extensions.dpToPx
import com.syrino.android.models.component.chat.detail.ChatComponentModel
import com.syrino.android.models.component.chat.detail.ChatMessageModel
import com.syrino.android.models.data.chat.ChatSequencer
import com.syrino.android.views.adapters.component.ComponentAdapter

/** Space above each row: more where the sender changes than between one sender's messages. */
class ChatDecoration(
    private val adapter: ComponentAdapter<ChatComponentModel>,
    private val sequencer: ChatSequencer
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // The first row gets no gap, and so does any position outside the adapter, including
        // NO_POSITION (-1).
        if (position <= 0 || position >= adapter.itemCount) return
        // A row that isn't a ChatMessageModel gives a null sender, so two such neighbours count as
        // the same sender and get 4 dp.
        val sender = { index: Int -> (sequencer.getItem(index) as? ChatMessageModel)?.message?.sender?.id }
        outRect.top = (if (sender(position) == sender(position - 1)) 4 else 12).dpToPx()
    }
}
