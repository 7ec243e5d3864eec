/*
 * A RecyclerView subclass with no added behaviour, usable from code or XML inflation.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class MNRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs)
