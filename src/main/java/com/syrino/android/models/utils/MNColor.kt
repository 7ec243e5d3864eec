/*
 * The app's fixed palette as ARGB ints, parsed once on first use; the grey_ numbers run from
 * lightest to darkest, and ThemeData falls back to primary.
 */
package com.syrino.android.models.utils

import android.graphics.Color

object MNColor {
    @JvmField val black = Color.parseColor("#1A1A1A")
    @JvmField val white = Color.WHITE
    @JvmField val transparent = Color.TRANSPARENT
    @JvmField val grey_1 = Color.parseColor("#F7F7F8")
    @JvmField val grey_2 = Color.parseColor("#EDEDEF")
    @JvmField val grey_5 = Color.parseColor("#8E8E96")
    @JvmField val grey_7 = Color.parseColor("#84848C")
    @JvmField val grey_8 = Color.parseColor("#2E2E34")
    /** The app's own accent, where no theme gives one. */
    @JvmField val primary = Color.parseColor("#3D5AFE")
}
