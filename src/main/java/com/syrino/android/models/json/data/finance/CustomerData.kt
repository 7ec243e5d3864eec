package com.syrino.android.models.json.data.finance

import com.syrino.android.models.data.Card
import org.json.JSONObject
import java.io.Serializable

/** The member as billing knows them: the saved card and address. Empty until fetched. */
class CustomerData(json: JSONObject = JSONObject()) : Serializable {
    val id: String = json.optString("id")
    val address: JSONObject? = json.optJSONObject("address")
    val card: Card = Card.fromJson(json.optJSONObject("card") ?: JSONObject())

    val isEmpty: Boolean
        get() = id.isBlank()
    val hasCard: Boolean
        get() = card.last4.isNotBlank()
}
