/*
 * Shows the selected entry in a text field that cannot be edited, and opens an AlertDialog list of
 * all entries when tapped; a pick calls model.select. The renderer labels each entry, with
 * toString as the default, so the dialog and the field show the same text. It reuses the edit
 * layout and fills its title, error and input views from the model.
 */
package com.syrino.android.views.component.generic

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.syrino.android.R
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.generic.DropdownModel
import com.syrino.android.models.utils.MNColor
import com.syrino.android.presenters.callbacks.MNResponder
import com.syrino.android.views.component.BaseComponent

/** A choice among the model's entries, picked from a list dialog. */
class DropdownComponent<T>(model: DropdownModel<T>) : BaseComponent<DropdownComponent<T>, DropdownModel<T>>(model) {
    private var renderer: MNResponder<T, String> = MNResponder { it.toString() }

    override fun getLayoutResource() = R.layout.component_edit

    override fun onInitializeLayout(view: View) {
        val field = view.findViewById<TextView>(R.id.edit_input)
        // Not focusable, so a tap opens the dialog instead of a keyboard.
        field.isFocusable = false
        field.setOnClickListener {
            // A disabled dropdown ignores taps.
            if (!model.isEnabled) return@setOnClickListener
            AlertDialog.Builder(view.context)
                .setTitle(model.headerText)
                .setItems(model.entries.map { renderer.respond(it) }.toTypedArray()) { _, index -> model.select(model.entries[index]) }
                .show()
        }
    }

    fun setCustomDataRenderer(renderer: MNResponder<T, String>): DropdownComponent<T> {
        this.renderer = renderer
        return this
    }

    override fun onRenderLayout() {
        rootView.findViewById<TextView>(R.id.edit_input).apply {
            isEnabled = model.isEnabled
            // Style 1 gives white text; any other style gives black.
            setTextColor(if (model.style == 1) MNColor.white else MNColor.black)
        }
    }

    override fun onPopulateView() {
        rootView.findViewById<TextView>(R.id.edit_title).apply { text = model.headerText; visible(model.headerText.isNotEmpty()) }
        rootView.findViewById<TextView>(R.id.edit_error).apply { text = model.errorText; visible(model.errorText.isNotEmpty()) }
        rootView.findViewById<TextView>(R.id.edit_input).apply {
            hint = model.hintText
            // Empty when nothing is selected, so the hint shows instead.
            text = model.selectedItem?.let { renderer.respond(it) } ?: ""
        }
    }
}
