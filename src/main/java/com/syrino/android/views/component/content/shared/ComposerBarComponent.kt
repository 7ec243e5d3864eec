/*
 * Binds the composer layout to the model's draft. The text field writes each change into
 * draft.text, the attach buttons pass the model and a callback to the model's attach handlers, and
 * the send button calls onCommitClick unless the model is busy. Rendering sets the background, the
 * file button's visibility and the send label. Populating pushes the draft back into the field and
 * shows the attachment's name. A busy change only re-renders.
 */
package com.syrino.android.views.component.content.shared

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.syrino.android.R
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.content.shared.ComposerBarModel
import com.syrino.android.models.data.FileInfo
import com.syrino.android.models.utils.MNColor
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.component.BaseComponent

/**
 * Writes into the model's draft. Typing is signalled when the text becomes non-empty and again
 * when it is emptied; an attached file is shown by name until the draft is replaced.
 */
class ComposerBarComponent(model: ComposerBarModel) : BaseComponent<ComposerBarComponent, ComposerBarModel>(model) {
    /**
     * The last typing state that was reported, so onTyping fires on a change and not on every
     * keystroke.
     */
    private var typing = false

    override fun getLayoutResource() = R.layout.component_composer_bar

    override fun onInitializeLayout(view: View) {
        // The handlers call this with the chosen file, or with null, which replaces
        // draft.attachment and marks the model dirty.
        val attach = MNConsumer<FileInfo?> { file ->
            model.draft.attachment = file
            model.markDirty()
        }
        view.findViewById<View>(R.id.composer_attach_image).setOnClickListener { model.onAttachImageClick?.invoke(model, attach) }
        view.findViewById<View>(R.id.composer_attach_file).setOnClickListener { model.onAttachFileClick?.invoke(model, attach) }
        // Clicks while busy are dropped, in addition to the button being disabled in
        // onRenderLayout.
        view.findViewById<View>(R.id.composer_commit).setOnClickListener { if (!model.isBusy()) model.onCommitClick?.invoke(model) }
        view.findViewById<EditText>(R.id.composer_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable) {
                model.draft.text = s.toString()
                // Example: typing "a" into an empty field reports true once, further letters
                // report nothing, and deleting back to "" reports false.
                if (typing != s.isNotEmpty()) {
                    typing = s.isNotEmpty()
                    model.onTyping?.invoke(model, typing)
                }
            }
        })
    }

    override fun onRenderLayout() {
        rootView.setBackgroundColor(if (model.contrastStyle == 0) MNColor.white else MNColor.grey_1)
        rootView.findViewById<View>(R.id.composer_attach_file).visible(model.supportsFileAttachments)
        rootView.findViewById<Button>(R.id.composer_commit).apply {
            // Any type other than TEXT shows the arrow sign instead of commitButtonText.
            text = if (model.commitButtonType == CommitButtonType.TEXT) model.commitButtonText else "➤"
            isEnabled = !model.isBusy()
        }
    }

    override fun onPopulateView() {
        val input = rootView.findViewById<EditText>(R.id.composer_input)
        input.hint = model.hintText
        // The text is set only when it differs, so populating during typing does not reset the
        // cursor or run the watcher again.
        if (input.text.toString() != model.draft.text) input.setText(model.draft.text)
        rootView.findViewById<TextView>(R.id.composer_attachment).apply {
            visible(model.draft.attachment != null)
            // The text is null with no attachment, and the view is hidden then.
            text = model.draft.attachment?.let { "📎 " + it.name }
        }
    }

    override fun onShowSpinner(busy: Boolean) = onRenderLayout()
}
