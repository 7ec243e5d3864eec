/*
 * Shows who is typing, using the plain text layout with 16dp horizontal and 4dp vertical padding
 * set once when the view is created.
 */
package com.syrino.android.views.component.chat.detail

import android.view.View
import android.widget.TextView
import com.syrino.android.R
import com.syrino.android.extensions.dpToPx
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.component.chat.detail.ChatTypingModel
import com.syrino.android.views.component.BaseComponent

/** "Grace is typing…" for whoever is typing. */
class ChatTypingComponent(model: ChatTypingModel) : BaseComponent<ChatTypingComponent, ChatTypingModel>(model) {
    override fun getLayoutResource() = R.layout.component_text

    override fun onInitializeLayout(view: View) = view.setPadding(16.dpToPx(), 4.dpToPx(), 16.dpToPx(), 4.dpToPx())

    override fun onRenderLayout() = Unit

    override fun onPopulateView() {
        // Names are joined with ", " in map order, each being the first name or, when that is
        // null, the full name. The joined string fills the typing template.
        val names = model.typingUsers.values.joinToString(", ") { it.firstName ?: it.fullName }
        (rootView as TextView).text = getStringTemplate(R.string.typing_template, names)
    }
}
