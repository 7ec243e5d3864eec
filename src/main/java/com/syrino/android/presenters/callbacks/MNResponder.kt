/*
 * A single-method callback that maps a value of type T to a result of type R.
 */
package com.syrino.android.presenters.callbacks

fun interface MNResponder<T, R> {
    fun respond(t: T): R
}
