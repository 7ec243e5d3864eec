/*
 * Holds a text field's content, labels, error, input mask and length limit, each set through
 * chained setters. The overloads that take a string resource resolve it to text at the moment they
 * are called.
 */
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

    /**
     * An empty string means no error, which is why clearErrorText stores "".
     */
    val hasErrorText: Boolean
        get() = errorText.isNotEmpty()

    fun setInputText(text: String): EditModel {
        inputText = text
        return this
    }

    /**
     * This only changes the stored text; it neither clears the error nor marks the model dirty.
     */
    fun clearInputText() = setInputText("")

    fun setTitleText(@StringRes id: Int): EditModel {
        titleText = getString(id)
        return this
    }

    fun setHintText(@StringRes id: Int): EditModel {
        hintText = getString(id)
        return this
    }

    fun setErrorText(text: String): EditModel {
        errorText = text
        return this
    }

    /**
     * Resolves the resource, then goes through the String overload, so both overloads store the
     * same way.
     */
    fun setErrorText(@StringRes id: Int) = setErrorText(getString(id))

    fun clearErrorText() = setErrorText("")

    fun setInputMask(mask: String): EditModel {
        inputMask = mask
        return this
    }

    /**
     * Stored as given, with no check on range.
     */
    fun setInputLimit(limit: Int): EditModel {
        inputLimit = limit
        return this
    }
}
