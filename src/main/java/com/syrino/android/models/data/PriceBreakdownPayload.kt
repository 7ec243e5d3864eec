package com.syrino.android.models.data

import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.models.json.data.finance.CustomerData
import com.syrino.android.models.json.data.finance.PlanData

/** What a price breakdown is of: the bundle, the chosen plan and who pays. */
class PriceBreakdownPayload private constructor(val bundle: BundleData, var plan: PlanData, val customer: CustomerData) {
    companion object {
        @JvmStatic
        fun create(bundle: BundleData, plan: PlanData, customer: CustomerData) = PriceBreakdownPayload(bundle, plan, customer)
    }
}
