/*
 * Renders one LinkModel as a list row. onInitializeLayout wires the two icon taps once,
 * onRenderLayout applies the layout switches (minimum height, orientation of title and subtitle,
 * line limits), and onPopulateView fills the icons, texts and tints. Each populate pass clears the
 * left icon's tint before setting it again, so a row view reused for another model does not keep
 * the earlier tint.
 */
package com.syrino.android.views.component.generic

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syrino.android.R
import com.syrino.android.extensions.dpToPx
import com.syrino.android.extensions.load
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.generic.LinkModel
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.IconView

/** A row: a left icon or avatar, a title with its subtitle below or to the right, a right icon. */
class LinkComponent(model: LinkModel) : BaseComponent<LinkComponent, LinkModel>(model) {
    override fun getLayoutResource() = R.layout.component_link

    override fun onInitializeLayout(view: View) {
        // A null listener makes the safe call yield null, so the elvis forwards the tap to the
        // row's own click handling; a set listener returns Unit and the chain stops there.
        view.findViewById<View>(R.id.link_left).setOnClickListener { model.leftIconClickListener?.accept(model) ?: view.performClick() }
        view.findViewById<View>(R.id.link_right).setOnClickListener { model.rightIconClickListener?.accept(model) ?: view.performClick() }
    }

    override fun onRenderLayout() {
        // 0 clears a minimum height left by an earlier render of the same view.
        rootView.minimumHeight = if (model.hasMinHeight) 56.dpToPx() else 0
        rootView.findViewById<LinearLayout>(R.id.link_texts).orientation =
            if (model.subtitleAlignment == LinkModel.SubtitleAlignment.RIGHT) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        rootView.findViewById<TextView>(R.id.link_title).maxLines = model.titleMaxLines
        rootView.findViewById<TextView>(R.id.link_subtitle).maxLines = model.subtitleMaxLines
    }

    override fun onPopulateView() {
        val left = rootView.findViewById<IconView>(R.id.link_left)
        left.visible(model.hasLeftIcon() || model.hasLeftAvatar())
        // The avatar wins over SIZE_16: SIZE_16 with an avatar gives 40, SIZE_16 with an icon
        // gives 16, and any other size with an icon gives 24.
        left.setIconSize(if (model.avatarSize == LinkModel.AvatarSize.SIZE_16 && !model.hasLeftAvatar()) 16 else if (model.hasLeftAvatar()) 40 else 24)
        // The corner size is computed from the view's bounds, so half the height makes a circle at
        // any size; icons, and avatars with the transformation disabled, stay square.
        left.shapeAppearanceModel = left.shapeAppearanceModel.withCornerSize { if (model.hasLeftAvatar() && !model.disableAvatarCircleTransformation) it.height() / 2 else 0f }
        left.colorFilter = null
        if (model.hasLeftAvatar()) {
            left.load(model.leftAvatarUrl)
        } else if (model.hasLeftIcon()) {
            left.setImageResource(model.leftIconResId)
            if (model.paintLeftIcon) left.setColorFilter(model.leftIconColor)
        }
        rootView.findViewById<TextView>(R.id.link_title).apply { visible(model.hasTitle()); text = model.title }
        rootView.findViewById<TextView>(R.id.link_subtitle).apply { visible(model.hasSubtitle()); text = model.subtitle }
        rootView.findViewById<ImageView>(R.id.link_right).apply {
            visible(model.hasRightIcon())
            // A hidden right icon keeps whatever image it had before.
            if (model.hasRightIcon()) setImageResource(model.rightIconResId)
            // Both branches set the filter, so a reused row never keeps an old tint.
            if (model.paintRightIcon) setColorFilter(model.rightIconColor) else colorFilter = null
        }
    }
}
