/*
 * A callback that takes no argument and returns nothing.
 */
package com.syrino.android.presenters.callbacks

fun interface MNAction {
    fun run()
}
