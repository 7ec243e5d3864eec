/*
 * Shows an interactive debug console in a popup fragment: a title bar on top and a ConsoleView
 * filling the body. Submitted input goes to DebugConsole.execute with this fragment as its
 * DebugConsoleOutput, so results come back through clear, write and writeLine, which wrap the text
 * in colour spans. A line break and a fresh prompt follow each command. The console field is only
 * assigned in onSetupComponents, so none of the output methods may run before that.
 */
package com.syrino.android.views.debug

import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup

import com.syrino.android.R
import com.syrino.android.extensions.getColor
import com.syrino.android.managers.app.AppUtil
import com.syrino.android.managers.console.DebugConsole
import com.syrino.android.managers.console.DebugConsoleOutput
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.component.subcomponent.title.IconGutterModel
import com.syrino.android.models.component.subcomponent.title.TextGutterModel
import com.syrino.android.models.utils.MNColor
import com.syrino.android.views.component.generic.ViewComponent
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.ui.ConsoleView

@PopupNavigation
class DebugConsoleFragment :
    FullComponentFragment(),
    DebugConsoleOutput {

    private val titleModel: TitleModel = TitleModel.createFor(this).setColorStyle(3)
    /**
     * Assigned in onSetupComponents; any output or click handler that runs earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var console: ConsoleView

    override fun onSetupComponents() {
        // Tapping the title focuses and scrolls to the end, the primary icon shows the keyboard,
        // and the secondary icon pastes the clipboard as input.
        TitleComponent(this.titleModel
            .setTitle(R.string.debug_console_title) { model: TextGutterModel -> this.focusAndScrollToEnd(model) }
            .setPrimaryRightIcon(R.drawable.expand_16) { model: IconGutterModel -> this.showKeyboardAndFocus(model) }
            .setSecondaryRightIcon(R.drawable.text_boxed_16) { model: IconGutterModel -> this.pasteClipboardInput(model) })
            .attachToFragment(this)

        this.console = ConsoleView(this.context)
        this.console.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.console.setInputEnabled(true)
        this.console.setEchoEnabled(true)
        this.console.setAutoScroll(true)
        // The handler ignores the view it is given and passes the fragment's own console on.
        this.console.setInputHandler { _: ConsoleView, input: String ->
            this.executeInput(this.console, input)
        }
        this.console.setOnClickListener { view: View -> this.focusView(view) }

        // The wrapper is given match-parent height so the console takes the whole body.
        this.addBodyComponent(ViewComponent<View>(this.console).apply { setMatchParentHeight() })
        // The intro and version lines are written only here, once per setup; later prompts are
        // written without them.
        this.writePrompt(true)
        this.console.requestFocus()
    }

    private fun focusAndScrollToEnd(model: TextGutterModel) {
        this.console.requestFocus()
        this.console.scrollToEnd()
    }

    /**
     * The model argument is unused here and in the other gutter handlers; they all act on the
     * console directly.
     */
    private fun showKeyboardAndFocus(model: IconGutterModel) {
        AppUtil.showKeyboard(this.console)
        this.console.requestFocus()
    }

    private fun pasteClipboardInput(model: IconGutterModel) {
        this.console.inputFromText(AppUtil.getClipboardText())
        this.console.requestFocus()
    }

    private fun executeInput(consoleView: ConsoleView, input: String) {
        // Passing this fragment makes it the output target for the command. The line break and new
        // prompt are written right after execute returns.
        DebugConsole.execute(input, this)
        consoleView.writeLine()
        this.writePrompt()
    }

    private fun focusView(view: View) {
        view.requestFocus()
    }

    override fun clear() {
        this.console.clear()
    }

    override fun write(
        message: String,
        foregroundColor: Int,
        backgroundColor: Int,
    ) {
        this.console.write(this.styleMessage(message, foregroundColor, backgroundColor))
    }

    override fun writeLine() {
        this.console.writeLine()
    }

    override fun writeLine(
        message: String,
        foregroundColor: Int,
        backgroundColor: Int,
    ) {
        this.console.writeLine(this.styleMessage(message, foregroundColor, backgroundColor))
    }

    private fun writePrompt(showIntro: Boolean = false) {
        if (showIntro) {
            // Intro text is white, version info grey, both on a transparent background.
            this.writeLine(com.syrino.android.extensions.getString(R.string.debug_console_initial_prompt), MNColor.white, MNColor.transparent)
            this.writeLine(AppUtil.getFullVersionInfo(), MNColor.grey_7, MNColor.transparent)
            this.writeLine()
        }
        // The prompt is written with write, not writeLine, so typed input continues on the same
        // line.
        this.write(com.syrino.android.extensions.getString(R.string.debug_console_prompt), getColor(R.color.debug_prompt), MNColor.transparent)
        // Scrolling after the prompt keeps the input point in view, even for the first prompt.
        this.console.scrollToEnd()
    }

    private fun styleMessage(
        message: String,
        foregroundColor: Int,
        backgroundColor: Int,
    ): SpannableString {
        val styledMessage = SpannableString(message)
        // Both spans run from 0 to the full length; for "hello" that is 0 to 5.
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking on these colours.
        styledMessage.setSpan(ForegroundColorSpan(foregroundColor), 0, styledMessage.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        styledMessage.setSpan(BackgroundColorSpan(backgroundColor), 0, styledMessage.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return styledMessage
    }
}
