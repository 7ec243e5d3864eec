package com.syrino.android.models.global

import android.graphics.Bitmap

/** App-wide state: the screenshot a bug report shows. */
class AppModel private constructor() {
    var screenShot: Bitmap? = null

    companion object {
        private val instance = AppModel()

        @JvmStatic
        fun getInstance() = instance
    }
}
