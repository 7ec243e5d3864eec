/*
 * Base for payment screens. It reads the bundle and the chosen plan from the "bundle" and "plan"
 * arguments, changes the plan by writing it back into those arguments, and adds a title bar at
 * setup.
 */
package com.syrino.android.views.fragments.payment

import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.models.json.data.finance.PlanData
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.fragments.component.FullComponentFragment

/** A payment screen for the bundle and plan of its "bundle" and "plan" arguments. */
abstract class BasePaymentFragment<T : BasePaymentFragment<T>> : FullComponentFragment() {
    val bundle: BundleData
        get() = requireArguments().getSerializable("bundle") as BundleData

    /**
     * Read and written through the arguments, so a changed plan stays with the fragment's
     * arguments. requireArguments throws when the fragment has no arguments.
     */
    var selectedPlan: PlanData
        get() = requireArguments().getSerializable("plan") as PlanData
        set(value) = requireArguments().putSerializable("plan", value)

    override fun onSetupComponents() {
        TitleComponent(TitleModel.createFor(this)).attachToFragment(this)
    }
}
