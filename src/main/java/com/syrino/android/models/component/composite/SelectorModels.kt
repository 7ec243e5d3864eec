package com.syrino.android.models.component.composite

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.models.component.generic.CollapsibleContainerModel
import com.syrino.android.models.data.BillingAddress
import com.syrino.android.models.data.Card
import com.syrino.android.models.json.data.finance.BillingCountryData
import com.syrino.android.models.json.data.finance.PlanData

/** The billing address section: the saved address or a new one. */
class BillingSelectorModel : CollapsibleContainerModel(getString(R.string.billing_address)) {
    var requiresFullAddress = false
    var savedAddress: BillingAddress = BillingAddress.empty()
    var newAddress: BillingAddress = BillingAddress.empty()
    var countriesList: List<BillingCountryData> = emptyList()

    fun hasSavedAddress() = savedAddress.isPartial
}

/** The card section: the saved card or a new one. */
class PaymentSelectorModel : CollapsibleContainerModel(getString(R.string.payment_method)) {
    var savedCard: Card? = null
    var billingAddress: BillingAddress = BillingAddress.empty()
    var countriesList: List<BillingCountryData> = emptyList()
    var collectTaxInformation = false

    fun hasSavedCard() = savedCard != null
}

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
