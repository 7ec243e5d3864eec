package com.syrino.android.models.data

import com.syrino.android.models.json.data.ThemeData
import com.syrino.android.models.json.data.finance.BundleThinData
import com.syrino.android.models.json.data.finance.PlanData
import java.io.Serializable

/** A space of the community: the community itself for the current network. */
class SpaceInfo private constructor(community: Community) : Serializable {
    val spaceId: Long = community.id
    val name: String = community.name
    val theme: ThemeData = community.theme
    val isBillingAddressRequired: Boolean = community.isBillingAddressRequired
    private val suggestedBundle: BundleThinData? = community.suggestedBundle?.optJSONObject("bundle")?.let { BundleThinData(it) }
    private val suggestedPlanType: String? = community.suggestedBundle?.optString("planType")
    /** The suggested bundle holds several spaces. */
    val isSuggestedPlanBundleTypeMultiple: Boolean = community.suggestedBundle?.optString("type")?.endsWith("multiple") ?: false

    /** How the suggested bundle is paid: "month", "year" or "month_year". */
    fun getSuggestedPlanBundlePlanType(): String? = suggestedPlanType

    fun getSuggestedPlan(): PlanData = suggestedBundle!!.suggestedPlan

    companion object {
        @JvmStatic
        fun createFromCurrentNetwork() = SpaceInfo(Community.current())
    }
}
