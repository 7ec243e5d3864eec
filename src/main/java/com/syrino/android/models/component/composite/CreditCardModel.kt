/*
 * Holds the card form's fields and two callbacks the form reports through. country, taxExemptionId
 * and setPostalCode read and write billingAddress itself, so replacing billingAddress changes what
 * they see.
 */
package com.syrino.android.models.component.composite

import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.data.BillingAddress
import com.syrino.android.models.json.data.finance.BillingCountryData
import com.syrino.android.presenters.callbacks.MNAction

/** A card being entered; its postal code, country and tax id go to the billing address. */
class CreditCardModel : BaseComponentModel<CreditCardModel>() {
    var name = ""
    var cardNumber = ""
    var cardCvc = ""
    var cardExpiration = ""
    /** Editing a saved card: only its expiry can change. */
    var isForCardEdit = false
    var collectTaxInformation = false
    var billingAddress: BillingAddress = BillingAddress.empty()
    var countriesList: List<BillingCountryData> = emptyList()
    var style = 0
    var onFormSubmit: MNAction? = null
    var onFormCompleted: ((Boolean) -> Unit)? = null

    var country: BillingCountryData?
        get() = billingAddress.country
        set(value) {
            billingAddress.country = value
        }
    var taxExemptionId: String
        get() = billingAddress.taxId
        set(value) {
            billingAddress.taxId = value
        }

    fun setPostalCode(code: String) {
        billingAddress.zipCode = code
    }

    /**
     * Clears only the four card fields; billing address, flags and callbacks stay.
     */
    fun clearAll() {
        name = ""
        cardNumber = ""
        cardCvc = ""
        cardExpiration = ""
    }

    /**
     * A new card needs name, number, CVC and expiry; a card edit needs only expiry. With
     * collectTaxInformation, zip code and country code must also be non-blank, so an edit with
     * expiry set but an empty zip is incomplete.
     */
    fun areAllMandatoryFieldsCompleted(): Boolean =
        (isForCardEdit || listOf(name, cardNumber, cardCvc).none { it.isBlank() }) && cardExpiration.isNotBlank() &&
            (!collectTaxInformation || (billingAddress.zipCode.isNotBlank() && billingAddress.countryCode.isNotBlank()))

    /**
     * No-op when no callback is set.
     */
    fun signalFormSubmit() {
        onFormSubmit?.run()
    }

    fun signalFormCompleted(completed: Boolean) {
        onFormCompleted?.invoke(completed)
    }
}
