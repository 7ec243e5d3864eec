/*
 * Looks up the four views of one avatar bar entry by id when bind is called and keeps them as
 * typed fields.
 */
package com.syrino.android.databinding

import android.view.View
import android.widget.TextView
import com.syrino.android.R
import com.syrino.android.views.ui.AvatarView
import com.syrino.android.views.ui.IconView

/** View binding of component_avatar_bar_item, written by hand (no generator here). */
class ComponentAvatarBarItemBinding private constructor(val root: View) {
    /**
     * Each lookup must find a view of the declared type, or construction throws.
     */
    val avatar: AvatarView = root.findViewById(R.id.avatar)
    val seeMoreIcon: IconView = root.findViewById(R.id.see_more_icon)
    val firstNameTextview: TextView = root.findViewById(R.id.first_name_textview)
    val lastNameTextview: TextView = root.findViewById(R.id.last_name_textview)

    companion object {
        @JvmStatic
        fun bind(view: View) = ComponentAvatarBarItemBinding(view)
    }
}
