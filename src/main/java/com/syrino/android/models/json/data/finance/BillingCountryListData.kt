/*
 * Maps each entry of the required items array to a country, keeping server order.
 */
package com.syrino.android.models.json.data.finance

import org.json.JSONObject

/** The countries billing accepts: { "items": [ country, ... ] }. */
class BillingCountryListData(json: JSONObject) {
    val items: List<BillingCountryData> = json.getJSONArray("items").let { a -> (0 until a.length()).map { BillingCountryData(a.getJSONObject(it)) } }
}
