/*
 * Renders a stacked avatar row through the PrefixedStackedAvatarView with id stacked_avatar in
 * this component's layout. setHorizontalAlignment only stores a value, and onRenderLayout turns it
 * into the view's FrameLayout gravity. onRenderLayout also pushes size, spacing and layout from
 * the model. onPopulateView pushes the item cap, original count, avatars and the optional leading
 * avatar. Both callbacks look the view up by id each time, so a new alignment reaches the screen
 * only when onRenderLayout runs after it is set.
 */
package com.syrino.android.views.component.content.shared

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.syrino.android.R
import com.syrino.android.models.component.content.shared.StackedAvatarModel
import com.syrino.android.models.constants.HorizontalAlignmentStyle
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.HorizontalAlignableComponent
import com.syrino.android.views.ui.PrefixedStackedAvatarView

class StackedAvatarComponent(model: StackedAvatarModel) : BaseComponent<StackedAvatarComponent, StackedAvatarModel>(
    model
), HorizontalAlignableComponent<StackedAvatarComponent> {
  /**
   * Holds a HorizontalAlignmentStyle value and stays START until setHorizontalAlignment changes
   * it.
   */
  private var horizontalAlignment = HorizontalAlignmentStyle.START
  override fun onInitializeLayout(view: View) {

  }

  override fun onRenderLayout() {
    val stackedAvatarView = rootView.findViewById<PrefixedStackedAvatarView>(R.id.stacked_avatar)
    // The cast throws unless the view's layout params are FrameLayout.LayoutParams, and the params
    // are assigned back below so the new gravity is applied.
    val layoutParams = stackedAvatarView.layoutParams as FrameLayout.LayoutParams
    // CENTER centers and END right-aligns. Any other value, the default START included, aligns
    // left.
    layoutParams.gravity = when (horizontalAlignment) {
      HorizontalAlignmentStyle.CENTER -> Gravity.CENTER
      HorizontalAlignmentStyle.END -> Gravity.RIGHT
      else -> Gravity.LEFT
    }
    stackedAvatarView.layoutParams = layoutParams
    stackedAvatarView.setSize(model.size)
    stackedAvatarView.setSpacing(model.spacing)
    stackedAvatarView.setLayout(model.layout)
  }

  override fun onPopulateView() {
    val stackedAvatarView =
        rootView.findViewById<PrefixedStackedAvatarView>(R.id.stacked_avatar)
    stackedAvatarView.setMaxItemCount(model.maxItemCount)
    stackedAvatarView.setOriginalAvatarCount(model.originalAvatarCount)
    stackedAvatarView.setAvatars(model.avatars)
    // leadingAvatar is force-unwrapped, so this relies on hasLeadingAvatar returning true only
    // when leadingAvatar is non-null.
    if (model.hasLeadingAvatar()) {
      stackedAvatarView.loadLeadingAvatar(model.leadingAvatar!!.avatarUrl)
    }
  }

  override fun getLayoutResource(): Int {
    return R.layout.component_stacked_avatar
  }

  /**
   * Returns this so calls can be chained; the stored value is used on the next onRenderLayout.
   */
  override fun setHorizontalAlignment(alignment: Int): StackedAvatarComponent {
    horizontalAlignment = alignment
    return this
  }
}
