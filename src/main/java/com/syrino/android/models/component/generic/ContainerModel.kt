/*
 * Holds a container's background colour. It stays INVALID_COLOR until one of the two preset
 * setters picks a colour.
 */
package com.syrino.android.models.component.generic

import android.graphics.Color
import com.syrino.android.extensions.INVALID_COLOR
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.utils.MNColor

class ContainerModel : BaseComponentModel<ContainerModel>() {
    var backgroundColor: Int = INVALID_COLOR
        private set

    fun setWhiteAlpha15Color(): ContainerModel {
        // Alpha 38 of 255 is about 15% opacity over pure white, which matches the method's name.
        backgroundColor = Color.argb(38, 255, 255, 255)
        return this
    }

    fun setGrey2Color(): ContainerModel {
        backgroundColor = MNColor.grey_2
        return this
    }
}
