/*
 * A request failure: an HTTP status, or 0 for transport and parse failures and -1 for a bad
 * application state, with an optional message.
 */
package com.syrino.android.presenters.network

class CommandError(val status: Int, val message: String?) {
    fun isStatus(code: Int): Boolean = status == code

    override fun toString(): String = "CommandError($status, $message)"

    companion object {
        @JvmStatic
        fun badApplicationState(): CommandError = CommandError(-1, "Bad application state")
    }
}
