package com.syrino.android.models.component.generic

import androidx.annotation.StringRes
import com.syrino.android.extensions.getString
import com.syrino.android.models.component.BaseComponentModel

class EditModel : BaseComponentModel<EditModel>() {
    var inputText = ""
        private set
    var titleText = ""
        private set
    var hintText = ""
        private set
    var errorText = ""
        private set
    /** Slots in brackets: 0 a digit, 9 an optional digit, _ a character, - an optional one. */
    var inputMask = ""
        private set
    var inputLimit = 0
        private set

    val hasErrorText: Boolean
        get() = errorText.isNotEmpty()

    fun setInputText(text: String) = self.also { inputText = text }

    fun clearInputText() = setInputText("")

    fun setTitleText(@StringRes id: Int) = self.also { titleText = getString(id) }

    fun setHintText(@StringRes id: Int) = self.also { hintText = getString(id) }

    fun setErrorText(text: String) = self.also { errorText = text }

    fun setErrorText(@StringRes id: Int) = setErrorText(getString(id))

    fun clearErrorText() = setErrorText("")

    fun setInputMask(mask: String) = self.also { inputMask = mask }

    fun setInputLimit(limit: Int) = self.also { inputLimit = limit }
}
