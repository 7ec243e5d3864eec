/*
 * Shows a day heading in a chat list. canBind accepts only ChatDayModel items, createComponent
 * builds one centred, styled TextComponent, and populateComponent copies the day's label into a
 * reused component.
 */
package com.syrino.android.views.fragments.chat

import com.syrino.android.models.component.chat.detail.ChatComponentModel
import com.syrino.android.models.component.chat.detail.ChatDayModel
import com.syrino.android.models.component.generic.TextModel
import com.syrino.android.models.constants.HorizontalAlignmentStyle
import com.syrino.android.views.adapters.component.ComponentAdapterBinder
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.generic.TextComponent

/** Binds the day headings between messages. */
class ChatDayBinder : ComponentAdapterBinder<ChatComponentModel> {
    override fun canBind(data: ChatComponentModel) = data is ChatDayModel

    override fun createComponent() = TextComponent(TextModel()).setHorizontalAlignment(HorizontalAlignmentStyle.CENTER).setStyle(0x205000)

    override fun populateComponent(component: BaseComponent<*, *>, data: ChatComponentModel) {
        (component as TextComponent).model.setText((data as ChatDayModel).label).markDirty()
    }
}
