/*
 * A component that takes a vertical alignment value and returns T for chaining.
 */
package com.syrino.android.views.component

interface VerticalAlignableComponent<T> {
    fun setVerticalAlignment(alignment: Int): T
}
