/*
 * Holds a header's title, avatar URL and click handler, each set through chained setters that
 * return the model.
 */
package com.syrino.android.models.component.headers

import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.presenters.callbacks.MNConsumer

class AvatarHeaderModel : BaseComponentModel<AvatarHeaderModel>() {
    var title: String = ""
        private set
    var avatarUrl: String = ""
        private set
    /**
     * The handler takes an AvatarHeaderModel, so it can read the header's title and avatar URL
     * when the header is tapped.
     */
    var onClickHandler: MNConsumer<AvatarHeaderModel>? = null
        private set

    fun setTitle(title: String): AvatarHeaderModel {
        this.title = title
        return this
    }

    fun setAvatarUrl(url: String): AvatarHeaderModel {
        avatarUrl = url
        return this
    }

    fun setOnClickHandler(handler: MNConsumer<AvatarHeaderModel>): AvatarHeaderModel {
        onClickHandler = handler
        return this
    }
}
