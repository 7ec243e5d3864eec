package com.syrino.android.presenters

import androidx.fragment.app.Fragment
import com.syrino.android.models.data.Card
import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.models.json.data.finance.CustomerData
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.views.component.composite.PaymentSelectorComposite
import com.syrino.android.views.fragments.component.FullComponentFragment
import org.json.JSONObject
import timber.log.Timber
import java.io.Serializable

/** Buying bundles through the billing service. */
object PaymentController {
    private var customer: CustomerData? = null

    /** The member's billing data, fetched once; empty when billing cannot tell. */
    @JvmStatic
    fun fetchCustomerData(onReady: (CustomerData) -> Unit) {
        customer?.let { return onReady(it) }
        NetworkPresenter.call(null, "GET", "/billing/customer", null, { CustomerData(JSONObject(it)) }, {
            customer = it
            onReady(it)
        }, { onReady(CustomerData()) })
    }

    /** The card entered in the form, or null (and the first error shown) when it is not valid. */
    @JvmStatic
    fun buildAndValidateCard(selector: PaymentSelectorComposite, fragment: Fragment): Card? {
        if (selector.performValidation()) return selector.buildCard()
        selector.cardForm.getFirstErrorScrollTarget()?.let { (fragment as? FullComponentFragment)?.scrollToView(it.rootView) }
        return null
    }

    @JvmStatic
    fun buyBundle(handler: SubscriptionHandler, bundle: BundleData, planId: Long, card: Card?, onSuccess: () -> Unit, onError: (CommandError) -> Unit) {
        val body = JSONObject().put("bundleId", bundle.id).put("planId", planId)
        card?.let { body.put("card", it.toJson()) }
        NetworkPresenter.call(handler, "POST", "/billing/purchase", body, { it }, { onSuccess() }, onError)
    }

    /** After a purchase or cancellation the billing data is stale: it is fetched again when next needed. */
    @JvmStatic
    fun onBundleBuyOrCancel(then: () -> Unit) {
        reset()
        then()
    }

    /** Forget the billing data, as a new app start does. */
    @JvmStatic
    fun reset() {
        customer = null
    }

    /**
     * Results of the card confirmation pages a payment service may open. The billing service here
     * confirms cards itself, so it opens none and any result is only logged.
     */
    @JvmStatic
    fun handleStripeCallback(fragment: Fragment, requestId: String, result: Serializable?) {
        Timber.d("Payment result $requestId for ${fragment.javaClass.simpleName}: $result")
    }
}
