/*
 * Holds a button's title and click action, each set through chained setters.
 */
package com.syrino.android.models.component.generic

import androidx.annotation.StringRes
import com.syrino.android.extensions.getString
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.presenters.callbacks.MNAction

class ButtonModel : BaseComponentModel<ButtonModel>() {
    var title: String = ""
        private set
    var onClickHandler: MNAction? = null
        private set

    /**
     * The resource is resolved to a String when this is called, and the model keeps that text
     * rather than the id.
     */
    fun setTitle(@StringRes id: Int): ButtonModel {
        title = getString(id)
        return this
    }

    fun setOnClickHandler(handler: MNAction): ButtonModel {
        onClickHandler = handler
        return this
    }
}
