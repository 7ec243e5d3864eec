/*
 * Parses the server's community description into read-only fields and keeps the last one loaded in
 * a shared slot. refresh fetches /community, parses the response, stores it as current and then
 * calls onSuccess. current() throws until a refresh has succeeded, so the community must be loaded
 * first. Feature flags are read from an integer array into a set for membership checks.
 */
package com.syrino.android.models.data

import com.syrino.android.models.json.data.ThemeData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler
import org.json.JSONObject

/** The community (network) the app runs in, as the server describes it. */
class Community(json: JSONObject) {
    /**
     * getLong throws when id is missing or not a number, unlike the opt reads below, which fall
     * back to empty or false.
     */
    val id: Long = json.getLong("id")
    val name: String = json.optString("name")
    val isSSO: Boolean = json.optBoolean("isSSO")
    val isSSOMiniBioLocked: Boolean = json.optBoolean("isSSOMiniBioLocked")
    val isSSOAvatarLocked: Boolean = json.optBoolean("isSSOAvatarLocked")
    val segmentSiloName: String = json.optString("segmentSiloName")
    val isBillingAddressRequired: Boolean = json.optBoolean("isBillingAddressRequired")
    val theme: ThemeData = ThemeData.fromJson(json.optJSONObject("theme"))
    /** The bundle suggested to join: { bundle, planType, type }. */
    val suggestedBundle: JSONObject? = json.optJSONObject("suggestedBundle")
    /**
     * A missing features array gives an empty set, so every isFeatureEnabled call then returns
     * false. Repeated ids collapse into one.
     */
    private val features: Set<Int> = json.optJSONArray("features")?.let { a -> (0 until a.length()).map { a.getInt(it) }.toSet() } ?: emptySet()

    fun isFeatureEnabled(feature: Int): Boolean = feature in features

    companion object {
        private var current: Community? = null

        @JvmStatic
        fun current(): Community = current ?: throw IllegalStateException("No community loaded")

        @JvmStatic
        fun refresh(handler: SubscriptionHandler, onSuccess: MNConsumer<Community>, onError: MNConsumer<CommandError>) {
            NetworkPresenter.call(handler, "GET", "/community", null, { Community(JSONObject(it)) }, {
                // current changes only in the success callback, so an error leaves the previous
                // community in place.
                current = it
                onSuccess.accept(it)
            }, onError)
        }
    }
}
