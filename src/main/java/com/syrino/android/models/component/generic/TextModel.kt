/*
 * Holds one piece of text, set from a String or from a string resource. The resource form resolves
 * the id once and passes the result to the String setter.
 */
package com.syrino.android.models.component.generic

import androidx.annotation.StringRes
import com.syrino.android.extensions.getString
import com.syrino.android.models.component.BaseComponentModel

class TextModel : BaseComponentModel<TextModel>() {
    var text: CharSequence = ""
        private set

    fun setText(text: String): TextModel {
        this.text = text
        return this
    }

    fun setText(@StringRes id: Int): TextModel = setText(getString(id))
}
