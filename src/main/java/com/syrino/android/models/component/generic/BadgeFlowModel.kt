/*
 * Holds an ordered list of badges, which may contain nulls. create copies its arguments into a new
 * model in order.
 */
package com.syrino.android.models.component.generic

import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.view.BadgeModel

class BadgeFlowModel : BaseComponentModel<BadgeFlowModel>() {
    val badges = ArrayList<BadgeModel?>()

    companion object {
        @JvmStatic
        fun create(vararg badges: BadgeModel?) = BadgeFlowModel().apply { this.badges.addAll(badges) }
    }
}
