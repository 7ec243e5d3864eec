package com.syrino.android.models.json.data.finance

import org.json.JSONObject

/** A bundle the member has bought; it may be cancelled for the end of its period. */
class PurchasedBundleData(json: JSONObject) : BundleData(json) {
    val isPendingCancellation: Boolean = json.optBoolean("isPendingCancellation")
}
