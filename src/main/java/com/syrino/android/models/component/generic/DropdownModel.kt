/*
 * Holds a dropdown's entries, texts and current selection. select is the path for a user's choice:
 * it stores the item, clears the error, calls the listener and marks the model dirty. The other
 * setters change state without calling the listener or marking dirty.
 */
package com.syrino.android.models.component.generic

import com.syrino.android.models.component.BaseComponentModel

class DropdownModel<T> : BaseComponentModel<DropdownModel<T>>() {
    val entries: MutableList<T> = ArrayList()
    var style = 0
    var headerText = ""
    var hintText = ""
    var errorText = ""
        private set
    var selectedItem: T? = null
        private set
    /**
     * Only select calls this; setSelectedItemConditional and clearSelectedItem never do.
     */
    private var onSelected: ((T) -> Unit)? = null

    fun setErrorText(text: String): DropdownModel<T> {
        errorText = text
        return this
    }

    fun clearErrorText() = setErrorText("")

    fun clearSelectedItem(): DropdownModel<T> {
        selectedItem = null
        return this
    }

    /** Selects the first entry that matches, if any. */
    fun setSelectedItemConditional(matches: (T) -> Boolean): DropdownModel<T> {
        // When no entry matches, the earlier selection is kept, not cleared.
        entries.firstOrNull(matches)?.let { selectedItem = it }
        return this
    }

    fun setOnSelectedItemListener(listener: (T) -> Unit): DropdownModel<T> {
        onSelected = listener
        return this
    }

    fun select(item: T) {
        selectedItem = item
        errorText = ""
        onSelected?.invoke(item)
        // markDirty runs after the listener, so the model is marked dirty even when the listener
        // changes it further.
        markDirty()
    }
}
