/*
 * An EditText with the platform's standard edit text style. It adds read-only access to the
 * trimmed text and a helper that runs a callback after each text change.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class CustomEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs, android.R.attr.editTextStyle) {
    /**
     * Null text gives "", and text made only of whitespace gives "" as well.
     */
    val trimmedText: String
        get() = text?.toString()?.trim() ?: ""

    val isNotBlank: Boolean
        get() = trimmedText.isNotEmpty()

    /**
     * Only afterTextChanged does anything. Each call adds another watcher, so calling this twice
     * runs both callbacks on every change.
     */
    fun addAfterTextChangedWatcher(onChanged: (Editable?) -> Unit) {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = onChanged(s)
        })
    }
}
