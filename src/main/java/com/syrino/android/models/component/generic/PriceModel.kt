/*
 * Wraps a PriceTileModel that carries the price values to display. Each companion factory builds a
 * fresh model and fills its tile as free, from a plan, or from a bundle together with its plan.
 */
package com.syrino.android.models.component.generic

import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.data.finance.PriceTileModel
import com.syrino.android.models.json.data.finance.BundleThinData
import com.syrino.android.models.json.data.finance.PlanData

class PriceModel : BaseComponentModel<PriceModel>() {

    var priceTileModel: PriceTileModel = PriceTileModel()

    /**
     * Writes through to the tile's amountFontWeight and returns this so calls can be chained.
     */
    fun setFontWeight(fontWeight: String): PriceModel {
        priceTileModel.amountFontWeight = fontWeight
        return this
    }

    companion object {
        fun createFree(): PriceModel {
            return PriceModel()
                .apply {
                    priceTileModel.setAmountFree()
                }
        }

        fun createFromBundle(bundle: BundleThinData, plan: PlanData): PriceModel {
            return PriceModel()
                .apply {
                    priceTileModel.populateFromBundle(bundle, plan)
                }
        }

        fun createFromPlan(plan: PlanData): PriceModel {
            return PriceModel()
                .apply {
                    priceTileModel.populateFromPlan(plan)
                }
        }
    }
}
