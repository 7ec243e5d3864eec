/*
 * Holds an icon gravity and an ordered list of drawable resource ids. addIconResId appends, so
 * repeated ids are kept.
 */
package com.syrino.android.models.component.generic

import androidx.annotation.DrawableRes
import com.syrino.android.models.component.BaseComponentModel

class IconGroupModel : BaseComponentModel<IconGroupModel>() {
    var iconGravity: Int = 0
        private set
    /**
     * Public and mutable, so it can be changed without the setter.
     */
    val iconResIds = ArrayList<Int>()

    fun setIconGravity(gravity: Int): IconGroupModel {
        iconGravity = gravity
        return this
    }

    fun addIconResId(@DrawableRes id: Int): IconGroupModel {
        iconResIds.add(id)
        return this
    }
}
