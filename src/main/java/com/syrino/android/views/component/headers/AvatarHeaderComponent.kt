/*
 * Shows an AvatarHeaderModel as a header. The tap handler is wired once when the layout is
 * initialized and passes the model to onClickHandler; a null handler ignores the tap. Each
 * populate pass sets the title and loads the avatar.
 */
package com.syrino.android.views.component.headers

import android.view.View
import android.widget.TextView
import com.syrino.android.R
import com.syrino.android.extensions.load
import com.syrino.android.models.component.headers.AvatarHeaderModel
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.IconView

/** A large avatar above a title; a tap calls the model's handler. */
class AvatarHeaderComponent(model: AvatarHeaderModel) : BaseComponent<AvatarHeaderComponent, AvatarHeaderModel>(model) {
    override fun getLayoutResource() = R.layout.component_avatar_header

    override fun onInitializeLayout(view: View) {
        view.setOnClickListener { model.onClickHandler?.accept(model) }
    }

    override fun onRenderLayout() = Unit

    override fun onPopulateView() {
        rootView.findViewById<TextView>(R.id.avatar_header_title).text = model.title
        // A blank URL skips loading, so the image keeps what the view already shows.
        if (model.avatarUrl.isNotBlank()) rootView.findViewById<IconView>(R.id.avatar_header_image).load(model.avatarUrl)
    }
}
