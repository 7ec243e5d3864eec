package com.syrino.android.models.component.subcomponent.title

import androidx.annotation.DrawableRes
import com.syrino.android.presenters.callbacks.MNConsumer

/** An icon in the title bar and what a tap on it does. */
class IconGutterModel(@DrawableRes val iconResId: Int, val listener: MNConsumer<IconGutterModel>?)
