/*
 * Holds a bar of avatars read from a paged data source, its background and display flags, and two
 * optional tap listeners. The setters return the model so calls can be chained. The signal methods
 * report taps: each calls the matching listener when one is set and does nothing otherwise.
 */
package com.syrino.android.models.component.generic

import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.data.IndexablePageableModel
import com.syrino.android.models.data.people.MemberPresence
import com.syrino.android.models.data.shared.Avatar
import com.syrino.android.models.utils.MNColor

class AvatarBarModel : BaseComponentModel<AvatarBarModel>() {
    var backgroundColor: Int = MNColor.white
        private set
    /**
     * Starts as MemberPresence.empty(), so it is never null. Its setter is public, so it can also
     * be assigned directly, besides through setDataSource.
     */
    var dataSource: IndexablePageableModel<*> = MemberPresence.empty()
    var showSeeMore: Boolean = false
        private set
    var showFullName: Boolean = false
        private set
    /**
     * The listener takes the bar model along with the tapped avatar, so one listener can tell bars
     * apart.
     */
    private var onAvatarClick: ((AvatarBarModel, Avatar) -> Unit)? = null
    private var onSeeMoreClick: (() -> Unit)? = null

    fun setBackgroundColor(color: Int): AvatarBarModel {
        backgroundColor = color
        return this
    }

    fun setDataSource(source: IndexablePageableModel<*>): AvatarBarModel {
        dataSource = source
        return this
    }

    fun setShowSeeMore(show: Boolean): AvatarBarModel {
        showSeeMore = show
        return this
    }

    fun setShowFullName(show: Boolean): AvatarBarModel {
        showFullName = show
        return this
    }

    fun setOnAvatarClickListener(listener: (AvatarBarModel, Avatar) -> Unit): AvatarBarModel {
        onAvatarClick = listener
        return this
    }

    fun setOnSeeMoreClickListener(listener: () -> Unit): AvatarBarModel {
        onSeeMoreClick = listener
        return this
    }

    fun signalAvatarClick(avatar: Avatar) {
        onAvatarClick?.invoke(this, avatar)
    }

    fun signalSeeMoreClick() {
        onSeeMoreClick?.invoke()
    }
}
