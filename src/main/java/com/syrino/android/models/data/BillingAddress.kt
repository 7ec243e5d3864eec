/*
 * Holds a billing address that is being entered or was loaded from a customer record, and reports
 * whether it is partial or full. The country code comes from the chosen country when one is set,
 * and otherwise from the code saved with the customer. toJson writes the same keys that
 * createFromCustomer reads.
 */
package com.syrino.android.models.data

import com.syrino.android.models.json.data.finance.BillingCountryData
import com.syrino.android.models.json.data.finance.CustomerData
import org.json.JSONObject
import java.io.Serializable

/** Where the bills go. Partial: enough for tax (postal code and country); full: all of it. */
class BillingAddress private constructor() : Serializable {
    var addressLinePrimary: String = ""
    var city: String = ""
    var zipCode: String = ""
    var country: BillingCountryData? = null
    var taxId: String = ""
    private var savedCountryCode = ""

    val countryCode: String
        get() = country?.countryCode ?: savedCountryCode
    val countryHasTaxExemption: Boolean
        get() = country?.hasTaxExemption ?: false
    val isPartial: Boolean
        get() = zipCode.isNotBlank() && countryCode.isNotBlank()
    /**
     * Full implies partial: a zip code and a country with a blank city count as partial but not
     * full.
     */
    val isFull: Boolean
        get() = isPartial && addressLinePrimary.isNotBlank() && city.isNotBlank()

    fun toJson(): JSONObject = JSONObject().put("line1", addressLinePrimary).put("city", city).put("zipCode", zipCode)
        .put("countryCode", countryCode).put("taxId", taxId)

    companion object {
        @JvmStatic
        fun empty() = BillingAddress()

        @JvmStatic
        fun createFromCustomer(customer: CustomerData) = BillingAddress().apply {
            // A customer with no address leaves every field blank, so the result is neither
            // partial nor full.
            customer.address?.let {
                addressLinePrimary = it.optString("line1")
                city = it.optString("city")
                zipCode = it.optString("zipCode")
                savedCountryCode = it.optString("countryCode")
                taxId = it.optString("taxId")
            }
        }
    }
}
