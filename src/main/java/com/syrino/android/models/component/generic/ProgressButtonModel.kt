/*
 * Holds the display state for a button with an optional image, title, subtitle, video icon, right
 * icon and progress value. Setters store values as given and return the instance for chaining. The
 * has methods decide what counts as present, treating blank text, a zero icon id, or a progress of
 * zero or less as absent. Every right-icon change goes through applyRightIconResId, so each preset
 * only picks a drawable.
 */
package com.syrino.android.models.component.generic

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.syrino.android.R
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.component.BaseComponentModel

class ProgressButtonModel : BaseComponentModel<ProgressButtonModel>() {

    var imageUrl = ""
        private set
    var title = ""
        private set
    var subTitle = ""
        private set
    var hasVideoIcon = false
        private set
    var rightIconResId = 0
        private set
    fun hasImage() = imageUrl.isNotBlank()
    fun hasTitle() = title.isNotBlank()
    fun hasSubTitle() = subTitle.isNotBlank()
    fun hasRightIcon() = rightIconResId != 0

    var progress = 0
        private set
    /**
     * A progress of 0 counts as none, so setProgress(0) makes this false just as never setting it
     * does. A negative value also gives false.
     */
    fun hasProgress() = progress > 0

    fun setImageUrl(imageUrl: String): ProgressButtonModel {
        this.imageUrl = imageUrl
        return this
    }

    fun setTitle(string: String): ProgressButtonModel {
        title = string
        return this
    }

    fun setTitle(@StringRes stringId: Int): ProgressButtonModel {
        return setTitle(getStringTemplate(stringId))
    }


    fun setSubTitle(string: String): ProgressButtonModel {
        subTitle = string
        return this
    }

    fun setSubTitle(@StringRes stringId: Int): ProgressButtonModel {
        return setSubTitle(getStringTemplate(stringId))
    }

    fun setHasVideoIcon(visible: Boolean): ProgressButtonModel {
        hasVideoIcon = visible
        return this
    }

    fun setRightIconArrow(): ProgressButtonModel {
        return applyRightIconResId(R.drawable.chevron_forward_16)
    }

    fun setRightIconLock(): ProgressButtonModel {
        return applyRightIconResId(R.drawable.lock_fill_16)
    }

    /**
     * Sets the id to 0, which makes hasRightIcon false.
     */
    fun clearRightIcon() {
        applyRightIconResId(0)
    }

    fun setProgress(percent: Int): ProgressButtonModel {
        this.progress = percent
        return this
    }

    private fun applyRightIconResId(@DrawableRes rightIconResId: Int): ProgressButtonModel {
        this.rightIconResId = rightIconResId
        return this
    }
}
