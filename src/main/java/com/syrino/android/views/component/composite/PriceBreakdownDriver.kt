/*
 * Keeps a PriceBreakdownComposite's model in step with the payload's plan, the billing address and
 * the tax quoted by the server. Callers pass the address to updateBillingInfo and then call
 * fetchTaxIfNeeded. That posts the address with the plan id, and on reply it stores the tax and
 * repopulates. Picking a plan in the composite changes payload.plan, drops the old tax and
 * repopulates, so the tax has to be fetched again. populate rebuilds the plan list, charge lines,
 * total and confirm state every time.
 */
package com.syrino.android.views.component.composite

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.models.data.BillingAddress
import com.syrino.android.models.data.PriceBreakdownPayload
import com.syrino.android.models.json.data.finance.PlanData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.NetworkPresenter
import org.json.JSONObject

/**
 * Fills a price breakdown from the bundle, the chosen plan and the tax for the billing address.
 * showPlanToggle lets a dual-plan bundle switch plans; style is the section's contrast style.
 */
class PriceBreakdownDriver(
    private val composite: PriceBreakdownComposite,
    private val payload: PriceBreakdownPayload,
    private val showPlanToggle: Boolean,
    style: Int
) {
    private var onConfirm: ((PlanData) -> Unit)? = null
    private var onToggle: ((PlanData) -> Unit)? = null
    private var address: BillingAddress? = null
    /**
     * The request body of the last successful tax reply, used as a key so the same plan and
     * address are not asked for twice.
     */
    private var taxedAddress: String? = null
    /**
     * Null until a tax reply arrives for the current key. Once set, it shows as its own line and
     * is added to the total.
     */
    private var tax: Long? = null

    /**
     * Read only by populate, so call populate after changing it for the confirm button to follow.
     */
    var hasValidPaymentAndBillingData = false

    init {
        composite.model.contrastStyle = style
        // payload.plan is read at click time, so confirm reports the plan current at the moment of
        // the click.
        composite.model.onConfirm = { onConfirm?.invoke(payload.plan) }
        composite.model.onPlanSelected = { plan ->
            payload.plan = plan
            tax = null
            taxedAddress = null
            onToggle?.invoke(plan)
            populate(false)
        }
    }

    fun setOnConfirmClickListener(listener: (PlanData) -> Unit) = apply { onConfirm = listener }

    fun setOnToggleListener(listener: (PlanData) -> Unit) = apply { onToggle = listener }

    fun updateBillingInfo(address: BillingAddress) {
        this.address = address
    }

    /** Asks the server for the tax unless it is known for this plan and address; tells whether the tax id is valid. */
    fun fetchTaxIfNeeded(onTaxIdValid: MNConsumer<Boolean>) {
        // Goes on only when an address is set and its isPartial is true; otherwise nothing is
        // fetched and the callback is never called.
        val address = address?.takeIf { it.isPartial } ?: return
        val key = address.toJson().put("planId", payload.plan.id).toString()
        // A body equal to the last successful one means the tax is current, so there is no call
        // and no callback.
        if (key == taxedAddress) return
        NetworkPresenter.call(null, "POST", "/billing/tax", JSONObject(key), { JSONObject(it) }, { reply ->
            taxedAddress = key
            tax = reply.getLong("amount")
            populate(false)
            // A reply without taxIdValid counts as valid.
            onTaxIdValid.accept(reply.optBoolean("taxIdValid", true))
        }, {})
    }

    fun toggleBusy(busy: Boolean) {
        if (busy) composite.model.markBusy() else composite.model.markIdle()
        populate(false)
    }

    fun populate(animate: Boolean) {
        val plan = payload.plan
        composite.model.apply {
            plans = if (showPlanToggle && payload.bundle.isDualPlan) payload.bundle.plans else emptyList()
            selectedPlan = plan
            lines.clear()
            lines.add(plan.name to if (plan.isFree) getString(R.string.free) else plan.buildPriceAmountText(true, true))
            tax?.let { lines.add(getString(R.string.tax) to plan.formatAmount(it)) }
            // Example: with amount 1000 and tax 80 the total is formatted from 1080; with no tax
            // yet it is the plan amount alone.
            total = if (plan.isFree) getString(R.string.free) else plan.formatAmount(plan.amount + (tax ?: 0))
            // A free plan can always be confirmed, while a paid one needs
            // hasValidPaymentAndBillingData.
            confirmEnabled = plan.isFree || hasValidPaymentAndBillingData
            markDirty()
        }
    }
}
