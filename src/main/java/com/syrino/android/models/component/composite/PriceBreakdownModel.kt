package com.syrino.android.models.component.composite

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.models.component.generic.CollapsibleContainerModel
import com.syrino.android.models.json.data.finance.PlanData

/** The price section: a line per charge, the total and the confirm button. */
class PriceBreakdownModel : CollapsibleContainerModel(getString(R.string.price_summary)) {
    val lines = ArrayList<Pair<String, String>>()
    var total = ""
    var plans: List<PlanData> = emptyList()
    var selectedPlan: PlanData? = null
    var confirmEnabled = false
    var onPlanSelected: ((PlanData) -> Unit)? = null
    var onConfirm: (() -> Unit)? = null
}
