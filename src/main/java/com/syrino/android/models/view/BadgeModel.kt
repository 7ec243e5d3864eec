/*
 * A badge's title, icon and colours. createSimpleBadge sets icon 0 with the given colours;
 * createProfileButtonBadge always uses the grey_2 background, with grey_8 text by default.
 */
package com.syrino.android.models.view

import androidx.annotation.DrawableRes
import com.syrino.android.models.utils.MNColor

data class BadgeModel(
    val title: String,
    @DrawableRes val icon: Int,
    val backgroundColor: Int,
    val textColor: Int
) {
    companion object {
        @JvmStatic
        fun createSimpleBadge(text: String, backgroundColor: Int, textColor: Int) = BadgeModel(text, 0, backgroundColor, textColor)

        @JvmStatic
        fun createProfileButtonBadge(title: String = "", @DrawableRes icon: Int = 0, textColor: Int = MNColor.grey_8) =
            BadgeModel(title, icon, MNColor.grey_2, textColor)
    }
}
