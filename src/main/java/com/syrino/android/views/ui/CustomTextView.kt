/*
 * An AppCompatTextView subclass with no added behaviour, usable from code or XML inflation.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class CustomTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
