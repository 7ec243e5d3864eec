package com.syrino.android.models.component.generic

import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.data.IndexablePageableModel
import com.syrino.android.models.data.people.MemberPresence
import com.syrino.android.models.data.shared.Avatar
import com.syrino.android.models.utils.MNColor

class AvatarBarModel : BaseComponentModel<AvatarBarModel>() {
    var backgroundColor: Int = MNColor.white
        private set
    var dataSource: IndexablePageableModel<*> = MemberPresence.empty()
    var showSeeMore: Boolean = false
        private set
    var showFullName: Boolean = false
        private set
    private var onAvatarClick: ((AvatarBarModel, Avatar) -> Unit)? = null
    private var onSeeMoreClick: (() -> Unit)? = null

    fun setBackgroundColor(color: Int): AvatarBarModel = self.also { backgroundColor = color }

    fun setDataSource(source: IndexablePageableModel<*>): AvatarBarModel = self.also { dataSource = source }

    fun setShowSeeMore(show: Boolean): AvatarBarModel = self.also { showSeeMore = show }

    fun setShowFullName(show: Boolean): AvatarBarModel = self.also { showFullName = show }

    fun setOnAvatarClickListener(listener: (AvatarBarModel, Avatar) -> Unit): AvatarBarModel = self.also { onAvatarClick = listener }

    fun setOnSeeMoreClickListener(listener: () -> Unit): AvatarBarModel = self.also { onSeeMoreClick = listener }

    fun signalAvatarClick(avatar: Avatar) {
        onAvatarClick?.invoke(this, avatar)
    }

    fun signalSeeMoreClick() {
        onSeeMoreClick?.invoke()
    }
}
