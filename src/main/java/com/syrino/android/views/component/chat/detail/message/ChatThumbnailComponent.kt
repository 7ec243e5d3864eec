/*
 * Gives a media message its thumbnail url as the image and its text as the caption, and puts a
 * play sign before the text of videos.
 */
package com.syrino.android.views.component.chat.detail.message

import com.syrino.android.models.component.chat.detail.ChatMessageModel
import com.syrino.android.models.json.data.chat.ChatMessageData

/** An image or a video, shown by its thumbnail. */
class ChatThumbnailComponent(model: ChatMessageModel) : ChatMessageComponent<ChatThumbnailComponent>(model) {
    /**
     * Only the type "video" gets the prefix; any other type shows the text unchanged.
     */
    override fun text(message: ChatMessageData): CharSequence = if (message.type == "video") "▶ " + message.text else message.text

    override fun imageUrl(message: ChatMessageData) = message.url
}
