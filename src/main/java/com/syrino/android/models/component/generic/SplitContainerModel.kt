/*
 * Configures a two-part container through several settings: column weight, box or card style,
 * background color, divider visibility and margin, internal padding, height, and an optional color
 * for the right part. The setters that exist return this for chaining. An unset color is marked by
 * null or INVALID_COLOR and is checked through isValidColor.
 */
package com.syrino.android.models.component.generic

import android.view.ViewGroup.LayoutParams
import androidx.annotation.IntDef
import com.syrino.android.R
import com.syrino.android.extensions.INVALID_COLOR
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.isValidColor
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.json.data.ThemeData
import com.syrino.android.models.utils.MNColor

class SplitContainerModel : BaseComponentModel<SplitContainerModel>() {

    /**
     * Values for style. Because retention is source only, any Int can still be stored at runtime.
     */
    @IntDef(Style.BOX, Style.CARD, Style.CARD_TOP_ONLY)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Style {
        companion object {
            const val BOX = 0
            const val CARD = 1
            const val CARD_TOP_ONLY = 2
        }
    }


    var backgroundColor: Int? = null
        private set
    fun hasBackgroundColor(): Boolean = backgroundColor.isValidColor
    var showDivider: Boolean = false
    var internalPadding: Int = 0
    var style: Int = Style.BOX
        private set
    var weight: Int = 0
        private set
    var height: Int = LayoutParams.WRAP_CONTENT

    /**
     * Converted once, when the model is built, from the pixel_8dp dimension.
     */
    var dividerVerticalMargin = getDp(R.dimen.pixel_8dp)

    /**
     * INVALID_COLOR marks that no custom color is set, and clearCustomRightComponentBgColor
     * restores that value.
     */
    var customRightComponentBgColor: Int = INVALID_COLOR
    fun hasCustomRightComponentBgColor(): Boolean = customRightComponentBgColor.isValidColor

    fun setColumnWidth(weight: Int): SplitContainerModel {
        this.weight = weight
        return this
    }

    fun setStyle(@Style style: Int): SplitContainerModel {
        this.style = style
        return this
    }

    fun setBackgroundGrey8(): SplitContainerModel{
        this.backgroundColor = MNColor.grey_8
        return this
    }

    /**
     * Uses the theme's button color, not a background field, as the background.
     */
    fun setBackgroundFromTheme(theme: ThemeData): SplitContainerModel {
        this.backgroundColor = theme.buttonColor
        return this
    }

    fun clearCustomRightComponentBgColor() : SplitContainerModel {
        this.customRightComponentBgColor = INVALID_COLOR
        return this
    }
}
