/*
 * Holds the payment section's state under a title resolved from resources at construction, keeping
 * billing address, countries and the tax flag alongside the saved card.
 */
package com.syrino.android.models.component.composite

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.models.component.generic.CollapsibleContainerModel
import com.syrino.android.models.data.BillingAddress
import com.syrino.android.models.data.Card
import com.syrino.android.models.json.data.finance.BillingCountryData

/** The card section: the saved card or a new one. */
class PaymentSelectorModel : CollapsibleContainerModel(getString(R.string.payment_method)) {
    var savedCard: Card? = null
    var billingAddress: BillingAddress = BillingAddress.empty()
    var countriesList: List<BillingCountryData> = emptyList()
    var collectTaxInformation = false

    /**
     * A saved card is present exactly when savedCard is non-null.
     */
    fun hasSavedCard() = savedCard != null
}
