/*
 * Stand-in for the billing service (not the real one), served by the stub server under /billing:
 * countries, the member's saved card and address, tax, and purchase. Purchase answers unpaid (402,
 * declined) unless a test has set acceptPayments; a plan the bundle no longer offers answers 410;
 * a free plan needs no payment.
 */
package com.syrino.stubs

import org.json.JSONArray
import org.json.JSONObject

class BillingStub(server: StubServer, billing: JSONObject, bundles: JSONArray) {
    /** Only a test sets this. */
    @Volatile
    var acceptPayments = false

    /** Purchases made, as sent. */
    val purchases: MutableList<JSONObject> = java.util.Collections.synchronizedList(ArrayList())

    private val countries = billing.getJSONArray("countries")
    /** The member's saved card and address; a test may clear them. */
    val customer: JSONObject = billing.getJSONObject("customer")

    init {
        server.route("GET", "/billing/countries") { StubServer.ok(JSONObject().put("items", countries)) }
        server.route("GET", "/billing/customer") { StubServer.ok(customer) }
        server.route("POST", "/billing/tax") { request ->
            val body = request.body!!
            val country = (0 until countries.length()).map { countries.getJSONObject(it) }
                .firstOrNull { it.getString("countryCode") == body.optString("countryCode") }
                ?: return@route StubServer.error(400, "Unknown country")
            val taxId = body.optString("taxId")
            // A valid tax id (two letters and 8 to 12 digits) exempts from tax where exemption exists.
            val taxIdValid = taxId.isEmpty() || Regex("[A-Z]{2}\\d{8,12}").matches(taxId)
            val exempt = country.optBoolean("hasTaxExemption") && taxId.isNotEmpty() && taxIdValid
            val plan = plan(bundles, body.getLong("planId"))
            val amount = if (exempt || plan == null) 0 else plan.getLong("amount") * country.getInt("taxRate") / 100
            StubServer.ok(JSONObject().put("amount", amount).put("taxIdValid", taxIdValid))
        }
        server.route("POST", "/billing/purchase") { request ->
            val body = request.body!!
            val bundle = (0 until bundles.length()).map { bundles.getJSONObject(it) }.firstOrNull { it.getLong("id") == body.getLong("bundleId") }
            val plan = bundle?.let { plan(JSONArray().put(it), body.getLong("planId")) }
            when {
                plan == null -> StubServer.error(410, "This plan is no longer offered.")
                plan.getLong("amount") > 0 && !acceptPayments -> StubServer.error(402, "Your card was declined.")
                else -> {
                    purchases.add(body)
                    StubServer.ok(JSONObject().put("bundleId", bundle.getLong("id")).put("planId", plan.getLong("id")))
                }
            }
        }
    }

    private fun plan(bundles: JSONArray, planId: Long): JSONObject? =
        (0 until bundles.length()).flatMap { b -> bundles.getJSONObject(b).getJSONArray("plans").let { p -> (0 until p.length()).map { p.getJSONObject(it) } } }
            .firstOrNull { it.getLong("id") == planId }
}
