package com.syrino.android.managers.console

/** Where a console command writes its result. */
interface DebugConsoleOutput {
    fun clear()

    fun write(message: String, foregroundColor: Int, backgroundColor: Int)

    fun writeLine()

    fun writeLine(message: String, foregroundColor: Int, backgroundColor: Int)
}
