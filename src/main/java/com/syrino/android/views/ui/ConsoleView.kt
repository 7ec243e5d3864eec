/*
 * A terminal-style scrolling view. write appends to one SpannableStringBuilder shown in the output
 * text. The single-line input submits on the send action or on an Enter key-down; submitting
 * clears the input, echoes the line when echo is on, and passes it to the handler. Echo and
 * auto-scroll start off, and the handler starts unset.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.syrino.android.extensions.dpToPx
import com.syrino.android.models.utils.MNColor

/**
 * A text console: written output above an input line. A submitted line is echoed to the output
 * (when echo is on) and handed to the input handler.
 */
class ConsoleView(context: Context?) : ScrollView(context) {
    private val output = TextView(context).apply {
        typeface = Typeface.MONOSPACE
        setTextColor(MNColor.white)
    }
    private val input = EditText(context).apply {
        typeface = Typeface.MONOSPACE
        setTextColor(MNColor.white)
        setSingleLine()
        imeOptions = EditorInfo.IME_ACTION_SEND
        background = null
    }
    /**
     * All output builds up here, so spans in written text are kept. clear is the only method that
     * shrinks it.
     */
    private val buffer = SpannableStringBuilder()
    private var echo = false
    private var autoScroll = false
    private var inputHandler: ((ConsoleView, String) -> Unit)? = null

    init {
        setBackgroundColor(MNColor.black)
        // Lets the content stretch to fill the view when the output is short.
        isFillViewport = true
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            12.dpToPx().let { setPadding(it, it, it, it) }
            addView(output)
            addView(input)
        })
        input.setOnEditorActionListener { _, actionId, event ->
            val enter = event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
            if (actionId == EditorInfo.IME_ACTION_SEND || enter) submit()
            // Returning true consumes every editor action, so the input method's default handling
            // never runs.
            true
        }
    }

    fun setInputEnabled(enabled: Boolean) {
        input.isEnabled = enabled
    }

    fun setEchoEnabled(enabled: Boolean) {
        echo = enabled
    }

    fun setAutoScroll(enabled: Boolean) {
        autoScroll = enabled
    }

    fun setInputHandler(handler: (ConsoleView, String) -> Unit) {
        inputHandler = handler
    }

    /**
     * Focus requests on the console go to the input line.
     */
    override fun requestFocus(direction: Int, previouslyFocusedRect: android.graphics.Rect?): Boolean =
        input.requestFocus(direction, previouslyFocusedRect)

    /** Puts text into the input line at the cursor, as a paste does. */
    fun inputFromText(text: String?) {
        // coerceAtLeast(0) turns a selection of -1, meaning none, into position 0. Replacing the
        // selected range inserts at the cursor: for example, a cursor at 3 with no selection
        // inserts at 3.
        if (text != null) input.text.replace(input.selectionStart.coerceAtLeast(0), input.selectionEnd.coerceAtLeast(0), text)
    }

    fun write(text: CharSequence) {
        buffer.append(text)
        // The whole buffer is set again on every write, not just the appended part.
        output.text = buffer
        if (autoScroll) scrollToEnd()
    }

    fun writeLine(text: CharSequence) {
        write(text)
        writeLine()
    }

    fun writeLine() = write("\n")

    fun clear() {
        buffer.clear()
        output.text = buffer
    }

    fun scrollToEnd() {
        // Posted so that the scroll runs after the new text has been laid out.
        post { fullScroll(FOCUS_DOWN) }
    }

    private fun submit() {
        // Read before clearing, so the echo and the handler both get the submitted text.
        val line = input.text.toString()
        input.text.clear()
        if (echo) writeLine(line)
        inputHandler?.invoke(this, line)
    }
}
