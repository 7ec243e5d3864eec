/*
 * Configures a list-building container with three settings. Its item cap counts only when
 * positive, and the default of Int.MIN_VALUE means there is no cap. Its reached-cap message is
 * resolved when the model is built. Its optional new-button callback is run by
 * signalNewButtonClicked.
 */
package com.syrino.android.models.component.generic

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.presenters.callbacks.MNAction

class ListCreatorContainerModel : BaseComponentModel<ListCreatorContainerModel>() {

    var maxSize = Int.MIN_VALUE
    fun hasMaxSize(): Boolean = maxSize > 0
    var maxItemReachedText = getString(R.string.error_max_item_count)
    var onNewButtonClicked: MNAction? = null

    fun signalNewButtonClicked() {
        onNewButtonClicked?.run()
    }
}
