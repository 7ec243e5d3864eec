package com.syrino.android.models.component.subcomponent.title

import androidx.annotation.DrawableRes
import com.syrino.android.presenters.callbacks.MNConsumer

/** An icon in the title bar and what a tap on it does. */
class IconGutterModel(@DrawableRes val iconResId: Int, val listener: MNConsumer<IconGutterModel>?)

/** A text (title or text button) in the title bar and what a tap on it does. */
class TextGutterModel(val text: String, val listener: MNConsumer<TextGutterModel>?) {
    var isEnabled = true
}

/** An avatar with a title in the title bar and what a tap on it does. */
class AvatarGutterModel(val avatarUrl: String, val title: String, val listener: MNConsumer<AvatarGutterModel>?)
