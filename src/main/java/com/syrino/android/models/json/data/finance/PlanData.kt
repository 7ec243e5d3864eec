package com.syrino.android.models.json.data.finance

import org.json.JSONObject
import java.io.Serializable
import java.util.Currency
import java.util.Locale

/** A way to pay for a bundle: its price in cents per interval (month, year). */
class PlanData(json: JSONObject) : Serializable {
    val id: Long = json.getLong("id")
    val name: String = json.optString("name")
    val amount: Long = json.optLong("amount")
    val currency: String = json.optString("currency", "USD")
    val interval: String = json.optString("interval")

    val isFree: Boolean
        get() = amount <= 0

    /** "9.99", with the currency symbol ("$9.99") and the interval ("$9.99/month") if asked. */
    fun buildPriceAmountText(withCurrencySymbol: Boolean, withInterval: Boolean): String =
        formatAmount(amount, withCurrencySymbol) + if (withInterval && interval.isNotBlank()) "/$interval" else ""

    /** cents of this plan's currency as "9.99", or "$9.99" with the symbol. */
    fun formatAmount(cents: Long, withCurrencySymbol: Boolean = true): String =
        (if (withCurrencySymbol) Currency.getInstance(currency).getSymbol(Locale.US) else "") +
            String.format(Locale.US, "%d.%02d", cents / 100, cents % 100)
}
