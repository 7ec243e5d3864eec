/*
 * Builds a screen's title bar from a TitleModel: a centre title or avatar title, up to three icon
 * buttons and two text buttons. attachToFragment places the bar either in a
 * FullComponentFragment's header, and the one-argument form throws ClassCastException for any
 * other fragment, or in a given container. onRenderLayout then picks the background, shadow and
 * text colours. onPopulateView shows or hides each slot by whether its model is set and wires each
 * tap to that slot's listener.
 */
package com.syrino.android.views.component.headers

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syrino.android.R
import com.syrino.android.extensions.load
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.component.subcomponent.title.IconGutterModel
import com.syrino.android.models.component.subcomponent.title.TextGutterModel
import com.syrino.android.models.utils.MNColor
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.ui.IconView

class TitleComponent(model: TitleModel) : BaseComponent<TitleComponent, TitleModel>(model) {
    override fun getLayoutResource() = R.layout.component_title

    override fun onInitializeLayout(view: View) = Unit

    /** Puts the bar at the top of the screen's header. */
    fun attachToFragment(fragment: Fragment): TitleComponent {
        (fragment as FullComponentFragment).addTitleComponent(this)
        return this
    }

    /** Puts the bar into container, a screen's own top bar. */
    fun attachToFragment(fragment: Fragment, container: View): TitleComponent {
        // The container must be a ViewGroup; the bar's view is created with the fragment's
        // inflater and added as the container's last child.
        val group = container as ViewGroup
        group.addView(createView(fragment.layoutInflater, group))
        return this
    }

    override fun onRenderLayout() {
        // A colorStyle of 200 or more uses customColor even when isDark is set. Text colour
        // follows only isDark, so colorStyle 200 with isDark false gives the custom background
        // with black text.
        val background = when {
            model.colorStyle >= 200 -> model.customColor
            model.isDark -> MNColor.grey_8
            else -> MNColor.white
        }
        rootView.setBackgroundColor(background)
        // Elevation is in pixels, so the shadow is 4px at any screen density.
        rootView.elevation = if (model.hasShadow) 4f else 0f
        val textColor = if (model.isDark) MNColor.white else MNColor.black
        rootView.findViewById<TextView>(R.id.title_text).setTextColor(textColor)
        rootView.findViewById<TextView>(R.id.title_right_text).setTextColor(textColor)
        rootView.findViewById<TextView>(R.id.title_left_text).setTextColor(textColor)
    }

    override fun onPopulateView() {
        icon(R.id.title_left_icon, model.primaryLeft)
        icon(R.id.title_primary_right_icon, model.primaryRight)
        icon(R.id.title_secondary_right_icon, model.secondaryRight)
        val titleText = rootView.findViewById<TextView>(R.id.title_text)
        val avatar = rootView.findViewById<IconView>(R.id.title_avatar)
        val avatarTitle = model.avatarTitle
        // Shown only when the URL is not blank; the load below uses the same test.
        avatar.visible(avatarTitle != null && avatarTitle.avatarUrl.isNotBlank())
        avatarTitle?.avatarUrl?.takeIf { it.isNotBlank() }?.let { avatar.load(it) }
        // An avatar title takes the place of the plain title; with neither, the text is emptied.
        titleText.text = avatarTitle?.title ?: model.title?.text ?: ""
        titleText.setOnClickListener {
            // If the avatar title has no listener its branch yields null, so the tap falls through
            // to the plain title's listener.
            avatarTitle?.let { a -> a.listener?.accept(a) } ?: model.title?.let { t -> t.listener?.accept(t) }
        }
        // The avatar itself answers only to the avatar title's listener.
        avatar.setOnClickListener { avatarTitle?.let { a -> a.listener?.accept(a) } }
        textButton(R.id.title_right_text, model.primaryRightText)
        textButton(R.id.title_left_text, model.primaryLeftText)
    }

    private fun textButton(id: Int, gutter: TextGutterModel?) {
        val view = rootView.findViewById<TextView>(id)
        view.visible(gutter != null)
        view.text = gutter?.text
        // A missing gutter counts as disabled, and disabled text is drawn at 40% opacity.
        view.isEnabled = gutter?.isEnabled ?: false
        view.alpha = if (view.isEnabled) 1f else 0.4f
        // The listener checks isEnabled again at tap time.
        view.setOnClickListener { gutter?.let { if (it.isEnabled) it.listener?.accept(it) } }
    }

    private fun icon(id: Int, gutter: IconGutterModel?) {
        val view = rootView.findViewById<ImageView>(id)
        view.visible(gutter != null)
        // A null gutter only hides the icon; its image and click listener stay from any earlier
        // pass.
        if (gutter == null) return
        view.setImageResource(gutter.iconResId)
        view.setOnClickListener { gutter.listener?.accept(gutter) }
    }
}
