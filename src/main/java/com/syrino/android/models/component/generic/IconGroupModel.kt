package com.syrino.android.models.component.generic

import androidx.annotation.DrawableRes
import com.syrino.android.models.component.BaseComponentModel

class IconGroupModel : BaseComponentModel<IconGroupModel>() {
    var iconGravity: Int = 0
        private set
    val iconResIds = ArrayList<Int>()

    fun setIconGravity(gravity: Int): IconGroupModel = self.also { iconGravity = gravity }

    fun addIconResId(@DrawableRes id: Int): IconGroupModel = self.also { iconResIds.add(id) }
}
