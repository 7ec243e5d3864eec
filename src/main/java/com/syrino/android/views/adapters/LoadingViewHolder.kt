/*
 * A RecyclerView row built in code rather than from a layout resource: a FrameLayout at least 56dp
 * tall, with a SpinnerView set to size 24 centred inside it.
 */
package com.syrino.android.views.adapters

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.extensions.dpToPx
import com.syrino.android.views.ui.SpinnerView

/** A row with a spinner, for content that is loading. */
class LoadingViewHolder(context: Context) : RecyclerView.ViewHolder(FrameLayout(context).apply {
    addView(SpinnerView(context).apply { setSize(24) }, FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    minimumHeight = 56.dpToPx()
})
