/*
 * Wraps a PersonThinData and exposes its id and full name. The constructor is private, so create
 * is the only way to build one.
 */
package com.syrino.android.models.data

import com.syrino.android.models.json.data.PersonThinData
import java.io.Serializable

/** A member as the app shows them. */
class Person private constructor(val data: PersonThinData) : Serializable {
    val id: Long
        get() = data.id
    val fullName: String
        get() = data.fullName

    companion object {
        @JvmStatic
        fun create(data: PersonThinData) = Person(data)
    }
}
