/*
 * Wraps an EditText in the edit layout and keeps it in step with EditModel both ways. Each edit
 * runs through applyMask, is written back into the field if the mask changed it, is stored with
 * setInputText and is passed to the text handler. Populating pushes the model's text into the
 * field. The formatting flag marks changes the component makes itself, so the watcher skips them
 * instead of looping. Input type, IME options, length limit and text colour are set on render.
 */
package com.syrino.android.views.component.generic

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syrino.android.R
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.generic.EditModel
import com.syrino.android.models.utils.MNColor
import com.syrino.android.views.component.BaseComponent

/**
 * A titled text field with its error below. A mask formats what is typed; the handler gets the
 * formatted text when keepMaskFormat is set, or only the typed characters otherwise.
 */
class EditComponent(model: EditModel) : BaseComponent<EditComponent, EditModel>(model) {
    var keepMaskFormat = true
    /**
     * Trimming applies only to the value passed to the handler; the model keeps the untrimmed
     * text.
     */
    var autoTrim = false
    var imeOptions = 0
    private var inputStyle = 0
    private var style = 0
    /**
     * True while the component changes the text itself; the watcher returns at once during that
     * time.
     */
    private var formatting = false
    private var editorActionHandler: ((TextView, Int, KeyEvent?) -> Boolean)? = null
    private var textChangeHandler: ((EditComponent, String) -> Unit)? = null

    override fun getLayoutResource() = R.layout.component_edit

    private val input: EditText
        get() = rootView.findViewById(R.id.edit_input)

    override fun onInitializeLayout(view: View) {
        // With no handler the action is reported as not handled.
        input.setOnEditorActionListener { v, actionId, event -> editorActionHandler?.invoke(v, actionId, event) ?: false }
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable) {
                if (formatting) return
                val (formatted, raw) = applyMask(s.toString())
                // The field is rewritten only when the mask changed something, and the flag turns
                // away the watcher call that the replace sets off.
                if (formatted != s.toString()) {
                    formatting = true
                    s.replace(0, s.length, formatted)
                    formatting = false
                }
                // The model always gets the formatted text, whatever keepMaskFormat is set to.
                model.setInputText(formatted)
                val value = if (keepMaskFormat) formatted else raw
                textChangeHandler?.invoke(this@EditComponent, if (autoTrim) value.trim() else value)
            }
        })
    }

    fun setInputStyle(inputType: Int): EditComponent {
        inputStyle = inputType
        return this
    }

    /** Styles from 20 up sit on a light card; others on a dark one. */
    fun setStyle(style: Int): EditComponent {
        this.style = style
        return this
    }

    fun setEditorActionHandler(handler: (TextView, Int, KeyEvent?) -> Boolean): EditComponent {
        editorActionHandler = handler
        return this
    }

    fun setTextChangeHandler(handler: (EditComponent, String) -> Unit): EditComponent {
        textChangeHandler = handler
        return this
    }

    override fun requestFocus() {
        if (isLayoutInitialized) input.requestFocus()
    }

    override fun onRenderLayout() {
        // A new input type can set the text again: that is no typing.
        formatting = true
        // inputType is assigned only when it differs.
        if (inputStyle != 0 && input.inputType != inputStyle) input.inputType = inputStyle
        formatting = false
        input.imeOptions = imeOptions
        input.isEnabled = model.isEnabled
        // A limit of 0 or less clears all filters, including any set before.
        input.filters = if (model.inputLimit > 0) arrayOf(InputFilter.LengthFilter(model.inputLimit)) else arrayOf()
        input.setTextColor(if (style >= 20) MNColor.black else MNColor.white)
    }

    override fun onPopulateView() {
        rootView.findViewById<TextView>(R.id.edit_title).apply { text = model.titleText; visible(model.titleText.isNotEmpty()) }
        rootView.findViewById<TextView>(R.id.edit_error).apply { text = model.errorText; visible(model.hasErrorText) }
        input.hint = model.hintText
        // Compared first so an equal value does not move the cursor; the flag keeps this change
        // from reaching the handler.
        if (input.text.toString() != model.inputText) {
            formatting = true
            input.setText(model.inputText)
            formatting = false
        }
    }

    /** The text formatted by the mask, and the characters that filled its slots. */
    private fun applyMask(text: String): Pair<String, String> {
        val mask = model.inputMask
        // With no mask, the text passes through unchanged as both values.
        if (mask.isEmpty()) return text to text
        val slots = ArrayList<Char>()
        val literals = HashMap<Int, String>()
        var inSlot = false
        // Characters inside brackets are slots; every other character is a literal keyed by the
        // number of slots before it. Example: mask "[00]/[00]" gives four slots and the literal
        // "/" at key 2.
        mask.forEach { c ->
            when {
                c == '[' -> inSlot = true
                c == ']' -> inSlot = false
                inSlot -> slots.add(c)
                else -> literals[slots.size] = (literals[slots.size] ?: "") + c
            }
        }
        // Spaces and punctuation in the text are dropped, so masking text that is already
        // formatted gives the same result.
        val typed = text.filter { it.isLetterOrDigit() }.iterator()
        val formatted = StringBuilder()
        val raw = StringBuilder()
        for ((index, slot) in slots.withIndex()) {
            if (!typed.hasNext()) break
            var c = typed.next()
            // Slots written as 0 or 9 take digits only; any other slot character takes any letter
            // or digit.
            val digitsOnly = slot == '0' || slot == '9'
            // A digit slot skips letters. If the input runs out while skipping, the text built so
            // far is returned.
            while (digitsOnly && !c.isDigit()) c = if (typed.hasNext()) typed.next() else return formatted.toString() to raw.toString()
            // A literal is added only when a character follows it. Example with "[00]/[00]":
            // typing "1225" gives "12/25" with raw "1225", and typing "12" gives "12" with no
            // slash.
            if (index > 0) literals[index]?.let { formatted.append(it) }
            formatted.append(c)
            raw.append(c)
        }
        return formatted.toString() to raw.toString()
    }
}
