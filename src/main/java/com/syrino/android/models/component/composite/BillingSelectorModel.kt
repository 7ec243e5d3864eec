/*
 * Holds the billing section's state under a title resolved from resources at construction, which
 * needs the app context ready.
 */
package com.syrino.android.models.component.composite

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.models.component.generic.CollapsibleContainerModel
import com.syrino.android.models.data.BillingAddress
import com.syrino.android.models.json.data.finance.BillingCountryData

/** The billing address section: the saved address or a new one. */
class BillingSelectorModel : CollapsibleContainerModel(getString(R.string.billing_address)) {
    var requiresFullAddress = false
    var savedAddress: BillingAddress = BillingAddress.empty()
    var newAddress: BillingAddress = BillingAddress.empty()
    var countriesList: List<BillingCountryData> = emptyList()

    /**
     * True exactly when savedAddress.isPartial is; savedAddress starts as BillingAddress.empty().
     */
    fun hasSavedAddress() = savedAddress.isPartial
}
