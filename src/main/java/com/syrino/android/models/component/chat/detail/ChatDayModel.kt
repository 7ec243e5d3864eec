package com.syrino.android.models.component.chat.detail

/** The heading above the first message of a day. */
class ChatDayModel(val label: String) : ChatComponentModel
