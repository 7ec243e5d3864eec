/*
 * Trims the typed line, then matches it case-insensitively; an unknown command is echoed back in
 * ERROR_COLOR on a transparent background.
 */
package com.syrino.android.managers.console

import com.syrino.android.R
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.utils.MNColor

/** Runs a typed console line: "clear" empties the console; anything else is unknown. */
object DebugConsole {
    @JvmStatic
    fun execute(input: String, output: DebugConsoleOutput) {
        val command = input.trim()
        when {
            // A blank line writes nothing.
            command.isEmpty() -> Unit
            command.equals("clear", ignoreCase = true) -> output.clear()
            else -> output.write(getStringTemplate(R.string.debug_console_unknown_command, command), ERROR_COLOR, MNColor.transparent)
        }
    }

    /**
     * Parsed once when the object initialises.
     */
    private val ERROR_COLOR = android.graphics.Color.parseColor("#FF5252")
}
