/*
 * Holds the display state for a tappable row with an optional left icon or avatar, a title, a
 * subtitle, an optional right icon, and listeners for taps on either icon. Setters return the same
 * instance so calls can be chained, and many fields have private setters so changes go through
 * those methods. The left side holds either a drawable id or an avatar URL, and setting one clears
 * the other, so the left slot carries one source at a time. The text overloads that take a string
 * resource id resolve it with getStringTemplate before storing it.
 */
package com.syrino.android.models.component.generic

import androidx.annotation.DrawableRes
import androidx.annotation.IntDef
import androidx.annotation.StringRes
import com.syrino.android.R
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.isValidResourceId
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.utils.MNColor
import com.syrino.android.presenters.callbacks.MNConsumer

class LinkModel : BaseComponentModel<LinkModel>() {

    var disableAvatarCircleTransformation : Boolean = false

    /**
     * Allowed values for subtitleAlignment. The IntDef has source retention only, so it guides
     * lint checks, but any Int can still be stored at runtime.
     */
    @IntDef(SubtitleAlignment.BOTTOM, SubtitleAlignment.RIGHT)
    @Retention(AnnotationRetention.SOURCE)
    annotation class SubtitleAlignment {
        companion object {
            const val BOTTOM = 0
            const val RIGHT = 1
        }
    }

    @IntDef(AvatarSize.SIZE_16, AvatarSize.SIZE_24)
    @Retention(AnnotationRetention.SOURCE)
    annotation class AvatarSize {
        companion object {
            const val SIZE_16 = 0
            const val SIZE_24 = 1
        }
    }

    var  leftIconClickListener : MNConsumer<LinkModel>? = null
    var  rightIconClickListener : MNConsumer<LinkModel>? = null

    var hasMinHeight = true
        private set
    var subtitleAlignment = SubtitleAlignment.BOTTOM
    /**
     * setSpinnerAlignmentStyle writes only 0 or 2 here. The default of 2 matches the value it
     * picks for any style other than SubtitleAlignment.BOTTOM.
     */
    var spinnerAlignment = 2
        private set

    var leftIconResId = 0
        private set
    var rightIconResId = 0
        private set
    var avatarSize = AvatarSize.SIZE_24
        private set

    var paintLeftIcon = true
    var paintRightIcon = true
    var leftIconColor = MNColor.grey_5
    var rightIconColor = MNColor.grey_5

    /**
     * An empty URL means there is no avatar. hasLeftAvatar also treats a blank URL, such as one
     * holding only spaces, as absent.
     */
    var leftAvatarUrl = ""
        private set
    fun hasLeftIcon() = leftIconResId.isValidResourceId
    fun hasLeftAvatar() = leftAvatarUrl.isNotBlank()

    var title = ""
        private set
    var titleMaxLines = 3
        private set
    fun hasTitle() = title.isNotBlank()

    var subtitle = ""
        private set
    var subtitleMaxLines = 1
        private set
    fun hasSubtitle() = subtitle.isNotBlank()

    fun hasRightIcon() = rightIconResId.isValidResourceId

    fun setHasMinHeight(enabled: Boolean = true): LinkModel {
        hasMinHeight = enabled
        return this
    }

    fun setLeftIconResId(@DrawableRes resId: Int): LinkModel {
        leftIconResId = resId
        // Clearing the avatar URL keeps the left slot to one source, so a caller checking
        // hasLeftAvatar will not find a stale avatar next to the new icon.
        leftAvatarUrl = ""
        return this
    }

    fun setLeftIconPerson(): LinkModel {
        return setLeftIconResId(R.drawable.person_circle_16)
    }

    fun setLeftIconLocation(): LinkModel {
        return setLeftIconResId(R.drawable.location_fill_16)
    }

    fun setLeftIconLink(): LinkModel {
        return setLeftIconResId(R.drawable.link_24)
    }

    fun setLeftIconSettings(): LinkModel {
        return setLeftIconResId(R.drawable.settings_16)
    }

    fun setLeftIconChevronBack(): LinkModel {
        return setLeftIconResId(R.drawable.chevron_back_24)
    }

    fun setLeftIconArrowTipBackward(): LinkModel {
        return setLeftIconResId(R.drawable.arrow_tip_back_16)
    }

    /**
     * Only the drawable id and the color are reset, and an avatar URL set earlier is kept. The
     * color goes back to grey_5 so that a later icon does not inherit an old tint.
     */
    fun clearLeftIcon(): LinkModel {
        this.leftIconResId = 0
        resetLeftIconColor()
        return this
    }

    fun resetLeftIconColor(): LinkModel {
        this.leftIconColor = MNColor.grey_5
        return this
    }

    fun setLeftAvatarUrl(url: String): LinkModel {
        leftAvatarUrl = url
        // Zeroing the icon id mirrors setLeftIconResId and keeps the avatar and the icon
        // exclusive.
        leftIconResId = 0
        return this
    }

    /**
     * Update the size for the Avatar
     * @param avatarSize is a value in [AvatarSize], either [AvatarSize.SIZE_16] or [AvatarSize.SIZE_24]
     * @return the LinkModel
     */
    fun setAvatarSize(@AvatarSize avatarSize: Int): LinkModel {
        this.avatarSize = avatarSize
        return this
    }

    fun setTitle(title: String): LinkModel {
        this.title = title
        return this
    }

    /**
     * The stored title is the text resolved at call time, not the resource id.
     */
    fun setTitle(@StringRes stringId: Int): LinkModel {
        return setTitle(getStringTemplate(stringId))
    }

    fun setTitleMaxLines(maxLines: Int): LinkModel {
        this.titleMaxLines = maxLines
        return this
    }

    fun setSubtitle(subtitle: String): LinkModel {
        this.subtitle = subtitle
        return this
    }

    fun setSubtitle(@StringRes stringId: Int): LinkModel {
        return setSubtitle(getStringTemplate(stringId))
    }

    fun clearSubtitle(): LinkModel {
        subtitle = ""
        return this
    }

    fun setSubtitleAlignment(@SubtitleAlignment alignment: Int): LinkModel {
        subtitleAlignment = alignment
        return this
    }

    fun setSubtitleMaxLines(maxLines: Int): LinkModel {
        this.subtitleMaxLines = maxLines
        return this
    }

    fun setRightIconResId(@DrawableRes resId: Int): LinkModel {
        rightIconResId = resId
        return this
    }

    fun setRightIconChevronForward(): LinkModel {
        return setRightIconResId(R.drawable.chevron_forward_16)
    }

    fun setRightIconArrowTipForward(): LinkModel {
        return setRightIconResId(R.drawable.arrow_tip_forward_16)
    }

    fun clearRightIcon(): LinkModel {
        rightIconResId = 0
        resetRightIconColor()
        return this
    }

    fun resetRightIconColor(): LinkModel {
        this.rightIconColor = MNColor.grey_5
        return this
    }

    /**
     * Maps the style to the stored spinner value. SubtitleAlignment.BOTTOM (0) gives 0, and every
     * other input, such as RIGHT (1), gives 2.
     */
    fun setSpinnerAlignmentStyle(alignmentStyle: Int): LinkModel {
        this.spinnerAlignment = if(alignmentStyle == SubtitleAlignment.BOTTOM) 0 else 2
        return this
    }
}
