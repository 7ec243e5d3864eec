package com.syrino.android.models.data

import org.json.JSONObject
import java.io.Serializable

/** A payment card: a saved one has only its last digits; a new one has all its details. */
class Card(val name: String, val number: String, val cvc: String, val expiration: String, last4: String = "") : Serializable {
    val last4: String = last4.ifBlank { number.filter { it.isDigit() }.takeLast(4) }

    fun toJson(): JSONObject = JSONObject().put("name", name).put("number", number.filter { it.isDigit() })
        .put("cvc", cvc).put("expiration", expiration)

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject) = Card(json.optString("name"), "", "", json.optString("expiration"), json.optString("last4"))
    }
}
