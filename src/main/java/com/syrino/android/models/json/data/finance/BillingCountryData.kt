/*
 * One country of the billing list; countryCode is required and throws when missing, the rest is
 * optional.
 */
package com.syrino.android.models.json.data.finance

import org.json.JSONObject
import java.io.Serializable

class BillingCountryData(json: JSONObject) : Serializable {
    val countryCode: String = json.getString("countryCode")
    val countryName: String = json.optString("countryName")
    val isCurrent: Boolean = json.optBoolean("isCurrent")
    /** A tax id there exempts a business from tax. */
    val hasTaxExemption: Boolean = json.optBoolean("hasTaxExemption")

    /**
     * Views that show an object through toString show the country name.
     */
    override fun toString() = countryName
}
