package com.syrino.android.models.component.subcomponent.title

import com.syrino.android.presenters.callbacks.MNConsumer

/** An avatar with a title in the title bar and what a tap on it does. */
class AvatarGutterModel(val avatarUrl: String, val title: String, val listener: MNConsumer<AvatarGutterModel>?)
