/*
 * Fills the shared chat message layout from model.message on each populate. Layout setup and
 * render do nothing, so all view work happens in onPopulateView. Subclasses change only what text,
 * imageUrl and textSizeSp return.
 */
package com.syrino.android.views.component.chat.detail.message

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.syrino.android.R
import com.syrino.android.extensions.ColorPainter
import com.syrino.android.extensions.getDrawable
import com.syrino.android.extensions.load
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.chat.detail.ChatMessageModel
import com.syrino.android.models.json.data.chat.ChatMessageData
import com.syrino.android.models.utils.MNColor
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.IconView

/**
 * A message bubble: mine on the right in blue, others' on the left in white under the sender's
 * name. Each kind of message says what its bubble shows.
 */
abstract class ChatMessageComponent<T : ChatMessageComponent<T>>(model: ChatMessageModel) : BaseComponent<T, ChatMessageModel>(model) {
    override fun getLayoutResource() = R.layout.component_chat_message

    override fun onInitializeLayout(view: View) = Unit

    override fun onRenderLayout() = Unit

    protected open fun text(message: ChatMessageData): CharSequence = message.text

    protected open fun imageUrl(message: ChatMessageData): String? = null

    protected open val textSizeSp = 15f

    override fun onPopulateView() {
        // A model without a message leaves the views as they were.
        val message = model.message ?: return
        (rootView as LinearLayout).gravity = if (message.isMine) Gravity.END else Gravity.START
        rootView.findViewById<TextView>(R.id.chat_sender).apply {
            visible(!message.isMine)
            text = message.sender?.fullName
        }
        // The bubble background is fetched and painted on every populate: primary colour for my
        // messages, white for others.
        rootView.findViewById<View>(R.id.chat_bubble).background = R.drawable.rounded_rectangle_4dp_fill.getDrawable().also {
            ColorPainter.paintColor(it, if (message.isMine) MNColor.primary else MNColor.white)
        }
        rootView.findViewById<TextView>(R.id.chat_text).apply {
            val body = text(message)
            // A blank text, for example on an image-only message, hides the text view.
            visible(body.isNotBlank())
            text = body
            textSize = textSizeSp
            setTextColor(if (message.isMine) MNColor.white else MNColor.black)
        }
        val image = rootView.findViewById<IconView>(R.id.chat_image)
        val url = imageUrl(message)
        // The base imageUrl returns null, so the image stays hidden unless a subclass returns a
        // URL, which is then loaded into the view.
        image.visible(url != null)
        url?.let { image.load(it) }
    }
}
