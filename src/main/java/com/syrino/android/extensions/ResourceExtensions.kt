/*
 * Reads strings, colours, dimensions and drawables through MBApplication.getContext(), so every
 * call needs the Application's onCreate to have run; before that getContext throws. The Int
 * receiver forms carry JvmName so Java sees distinct names, and the checks treat INVALID_COLOR and
 * 0 as unset.
 */
package com.syrino.android.extensions

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.syrino.android.contexts.MBApplication

/** Marks a colour that was never set. */
const val INVALID_COLOR: Int = Int.MIN_VALUE

/**
 * Null counts as invalid as well as the sentinel.
 */
val Int?.isValidColor: Boolean
    get() = this != null && this != INVALID_COLOR

val Int.isValidResourceId: Boolean
    get() = this != 0

fun getString(@StringRes id: Int): String = MBApplication.getContext().getString(id)

@JvmName("getStringOf")
fun Int.getString(): String = getString(this)

fun getStringTemplate(@StringRes id: Int, vararg args: Any?): String =
    MBApplication.getContext().getString(id, *args)

fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(MBApplication.getContext(), id)

@JvmName("getColorOf")
fun Int.getColor(): Int = getColor(this)

/**
 * getDimensionPixelSize rounds to whole pixels.
 */
fun getDp(@DimenRes id: Int): Int = MBApplication.getContext().resources.getDimensionPixelSize(id)

@JvmName("getDpOf")
fun Int.getDp(): Int = getDp(this)

fun getDimen(@DimenRes id: Int): Int = getDp(id)

/**
 * mutate gives this caller its own state, so a tint set on it does not reach other users of the
 * same resource.
 */
fun getDrawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(MBApplication.getContext(), id)?.mutate()

/**
 * Throws if the resource yields no drawable.
 */
@JvmName("getDrawableOf")
fun Int.getDrawable(): Drawable = getDrawable(this)!!

/** Pixels for this many dp. */
fun Int.dpToPx(): Int = (this * MBApplication.getContext().resources.displayMetrics.density + 0.5f).toInt()

fun Int.toColorStateList(): ColorStateList = ColorStateList.valueOf(this)

fun getIfNotBlank(value: String?, fallback: String): String = if (value.isNullOrBlank()) fallback else value

object ColorPainter {
    @JvmStatic
    fun paintColor(drawable: Drawable?, @ColorInt color: Int) {
        // SRC_IN keeps the drawable's shape and alpha but paints it in color; a null drawable is
        // skipped.
        drawable?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
