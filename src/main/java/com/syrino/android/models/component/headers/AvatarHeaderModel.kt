package com.syrino.android.models.component.headers

import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.presenters.callbacks.MNConsumer

class AvatarHeaderModel : BaseComponentModel<AvatarHeaderModel>() {
    var title: String = ""
        private set
    var avatarUrl: String = ""
        private set
    var onClickHandler: MNConsumer<AvatarHeaderModel>? = null
        private set

    fun setTitle(title: String): AvatarHeaderModel = self.also { this.title = title }

    fun setAvatarUrl(url: String): AvatarHeaderModel = self.also { avatarUrl = url }

    fun setOnClickHandler(handler: MNConsumer<AvatarHeaderModel>): AvatarHeaderModel = self.also { onClickHandler = handler }
}
