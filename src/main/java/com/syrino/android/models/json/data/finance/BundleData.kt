package com.syrino.android.models.json.data.finance

import org.json.JSONObject

/** A bundle of spaces that can be bought. */
open class BundleData(json: JSONObject) : BundleThinData(json) {
    val description: String = json.optString("description")
}
