package com.syrino.android.models.json.data.finance

import org.json.JSONObject
import java.io.Serializable

/** A bundle as lists show it: its plans and the one suggested first. */
open class BundleThinData(json: JSONObject) : Serializable {
    val id: Long = json.getLong("id")
    val name: String = json.optString("name")
    val plans: List<PlanData> = json.getJSONArray("plans").let { a -> (0 until a.length()).map { PlanData(a.getJSONObject(it)) } }
    val suggestedPlan: PlanData = plans.firstOrNull { it.id == json.optLong("suggestedPlanId") } ?: plans.first()

    /** Two plans of the bundle to choose between, such as monthly and yearly. */
    val isDualPlan: Boolean
        get() = plans.size == 2
}
