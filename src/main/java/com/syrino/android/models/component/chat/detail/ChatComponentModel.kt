package com.syrino.android.models.component.chat.detail

/** A row of a conversation: a message or a day heading. */
interface ChatComponentModel
