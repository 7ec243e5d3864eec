/*
 * A component that takes a horizontal alignment value and returns T for chaining.
 */
package com.syrino.android.views.component

interface HorizontalAlignableComponent<T> {
    fun setHorizontalAlignment(alignment: Int): T
}
