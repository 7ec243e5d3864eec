/*
 * Holds what a price tile shows and fills it from a bundle, a single plan or a space. Each
 * populate method first decides whether the "starting at" text appears. It then hands the chosen
 * plan to setAmountFromPlan, which writes the formatted price, currency and interval, or switches
 * to the free label. The companion factories create a new instance and run one populate call on
 * it, so callers get a ready model.
 */
package com.syrino.android.models.data.finance

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.finance.BundleThinData
import com.syrino.android.models.json.data.finance.PlanData
import com.syrino.android.models.utils.MNColor

class PriceTileModel {
    var textColor = MNColor.black
    var textSize = 0
    var showStartingAtText = false
    var startingAtTextHorizontalAlignment = 0
    var priceAmountHorizontalAlignment = 0
    var amount = ""
    var amountFontWeight = "bold"
    var currencyCode = ""
    var planInterval = ""
    var bottomLabelHorizontalAlignment = 0

    fun populateFromBundle(bundle: BundleThinData, plan: PlanData = bundle.suggestedPlan) {
        // The "starting at" text appears only for a dual-plan bundle whose chosen plan is paid.
        // For example, a dual bundle passed its free plan gives false.
        showStartingAtText = bundle.isDualPlan && !plan.isFree
        setAmountFromPlan(plan)
    }

    fun populateFromPlan(plan: PlanData) {
        showStartingAtText = false
        setAmountFromPlan(plan)
    }

    fun populateFromSpace(space: SpaceInfo) {
        // Only this path changes textColor; bundle and plan population keep the black default.
        textColor = space.theme.linkColor
        val planBundlePlanType = space.getSuggestedPlanBundlePlanType()
        val suggestedPlan = space.getSuggestedPlan()
        // A paid suggested plan shows "starting at" when the bundle type is "month_year" or the
        // space reports multiple bundle types. A free plan never shows it.
        showStartingAtText = !suggestedPlan.isFree &&
            ("month_year" == planBundlePlanType ||
            space.isSuggestedPlanBundleTypeMultiple)
        setAmountFromPlan(suggestedPlan)
    }

    fun setAmountFree() {
        // Clearing currency and interval keeps values from an earlier paid plan off a reused
        // model.
        currencyCode = ""
        planInterval = ""
        amount = getString(R.string.free)
    }

    fun setAmountFromPlan(plan: PlanData) {
        // Free plans skip price formatting and show the free label instead.
        if (plan.isFree) {
            setAmountFree()
            return
        }
        amount = plan.buildPriceAmountText(true, false)
        currencyCode = plan.currency
        planInterval = plan.interval
    }

    companion object {
        @JvmStatic
        fun createFromBundle(bundle: BundleThinData): PriceTileModel {
            return createFromBundle(bundle, bundle.suggestedPlan)
        }

        @JvmStatic
        fun createFromBundle(bundle: BundleThinData, plan: PlanData): PriceTileModel {
            val model = PriceTileModel()
            model.populateFromBundle(bundle, plan)
            return model
        }

        @JvmStatic
        fun createFromSpace(space: SpaceInfo): PriceTileModel {
            val model = PriceTileModel()
            model.populateFromSpace(space)
            return model
        }
    }
}
