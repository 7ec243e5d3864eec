/*
 * General helpers for choosing between two values, null and membership tests, refilling lists and
 * printing an Intent with its extras as key-value pairs.
 */
package com.syrino.android.extensions

import android.content.Intent

fun <T> Boolean.iff(ifTrue: T, ifFalse: T): T = if (this) ifTrue else ifFalse

@JvmName("iffOf")
fun <T> iff(condition: Boolean, ifTrue: T, ifFalse: T): T = condition.iff(ifTrue, ifFalse)

fun Any?.isNull(): Boolean = this == null

fun Any?.isNotNull(): Boolean = this != null

fun <T> T.isEqualAny(vararg values: T): Boolean = values.contains(this)

/**
 * Clears first, so passing the list itself leaves it empty.
 */
fun <T> MutableList<T>.setAll(items: Collection<T>) {
    clear()
    addAll(items)
}

fun toDebugString(intent: Intent?): String =
    if (intent == null) "null" else "$intent extras=${intent.extras?.keySet()?.associateWith { intent.extras?.get(it) }}"
