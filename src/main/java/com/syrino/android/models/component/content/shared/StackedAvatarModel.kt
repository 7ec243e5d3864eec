/*
 * Holds plain mutable settings for a stacked group of avatars: size, spacing, layout, an item cap
 * and an optional leading avatar.
 */
package com.syrino.android.models.component.content.shared

import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.data.shared.Avatar

class StackedAvatarModel : BaseComponentModel<StackedAvatarModel>() {
    var size: Int = 40
    var spacing: Int = 0
    var layout: Int = 0
    var maxItemCount: Int = 3
    var originalAvatarCount: Int = 0
    var avatars: List<Avatar> = emptyList()
    var leadingAvatar: Avatar? = null

    /**
     * Only a non-null leadingAvatar counts.
     */
    fun hasLeadingAvatar(): Boolean = leadingAvatar != null
}
