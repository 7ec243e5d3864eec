/*
 * Lays out the model's badges as clickable BadgeViews in a wrapping FlowLayout. onPopulateView
 * rebuilds the badges from scratch on every call. A badge click is forwarded to the listener set
 * through setOnBadgeClickListener only while the model is enabled.
 */
package com.syrino.android.views.component.generic

import android.view.View
import com.syrino.android.R
import com.syrino.android.extensions.getDimen
import com.syrino.android.extensions.setMargins
import com.syrino.android.models.component.generic.BadgeFlowModel
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.BadgeView
import org.apmem.tools.layouts.FlowLayout

class BadgeFlowComponent(model: BadgeFlowModel) :
    BaseComponent<BadgeFlowComponent, BadgeFlowModel>(model) {
  private var onBadgeClickListener: MNConsumer<BadgeModel?>? = null

  override fun getLayoutResource(): Int {
    return R.layout.component_badge_flow
  }

  override fun onInitializeLayout(view: View) {

  }

  override fun onRenderLayout() {

  }

  override fun onPopulateView() {
    val container: FlowLayout = rootView.findViewById(R.id.badge_container)
    // Clearing first stops repeated populates from adding duplicate badges.
    container.removeAllViews()
    for (badge in model.badges) {
      val badgeView = BadgeView(rootView.context)
      badgeView.badgeModel = badge
      badgeView.setOnClickListener {
        // Both the enabled flag and the listener are read at click time, so a later change to
        // either takes effect without repopulating.
        if (model.isEnabled) {
          onBadgeClickListener?.accept(badge)
        }
      }
      container.addView(badgeView)
      badgeView.setMargins(
          top = getDimen(R.dimen.pixel_8dp),
          end = getDimen(R.dimen.pixel_8dp)
      )
    }
  }

  /* Listeners */
  fun setOnBadgeClickListener(listener: MNConsumer<BadgeModel?>): BadgeFlowComponent {
    // Returns this so the call can be chained after construction.
    onBadgeClickListener = listener
    return this
  }

  companion object {
    /**
     * Factory that passes the badges, nulls included, to BadgeFlowModel.create.
     */
    fun create(vararg badges: BadgeModel?): BadgeFlowComponent {
      return BadgeFlowComponent(BadgeFlowModel.create(*badges))
    }
  }
}
