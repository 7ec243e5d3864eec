/*
 * Holds one shared composer draft: current() returns the same instance until clear() swaps in an
 * empty one, so a reference held across clear() points to the old draft.
 */
package com.syrino.android.models.data.content

import com.syrino.android.models.data.FileInfo

/** The message being written in the composer, and its attachment. */
class DraftChat private constructor() {
    var text: String = ""
    var attachment: FileInfo? = null

    val isEmpty: Boolean
        get() = text.isBlank() && attachment == null

    companion object {
        private var current = DraftChat()

        @JvmStatic
        fun current(): DraftChat = current

        @JvmStatic
        fun clear() {
            current = DraftChat()
        }
    }
}
