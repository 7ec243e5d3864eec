package com.syrino.android.models.component.subcomponent.title

import com.syrino.android.presenters.callbacks.MNConsumer

/** A text (title or text button) in the title bar and what a tap on it does. */
class TextGutterModel(val text: String, val listener: MNConsumer<TextGutterModel>?) {
    var isEnabled = true
}
