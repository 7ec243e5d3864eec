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
    private var onSelected: ((T) -> Unit)? = null

    fun setErrorText(text: String) = self.also { errorText = text }

    fun clearErrorText() = setErrorText("")

    fun clearSelectedItem() = self.also { selectedItem = null }

    /** Selects the first entry that matches, if any. */
    fun setSelectedItemConditional(matches: (T) -> Boolean) = self.also { entries.firstOrNull(matches)?.let { selectedItem = it } }

    fun setOnSelectedItemListener(listener: (T) -> Unit) = self.also { onSelected = listener }

    fun select(item: T) {
        selectedItem = item
        errorText = ""
        onSelected?.invoke(item)
        markDirty()
    }
}
