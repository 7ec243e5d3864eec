/*
 * Draws the checkout summary into a single vertical layout that is rebuilt from scratch on each
 * populate. The rows are a plan switch when there are two or more plans, one label and amount row
 * per charge line, a total row, and then either a spinner while busy or a confirm button. Clicks
 * only call back through the model's onPlanSelected and onConfirm. Toggling the spinner
 * repopulates, so the busy state swaps the button and the spinner in place.
 */
package com.syrino.android.views.component.composite

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.syrino.android.R
import com.syrino.android.models.component.composite.PriceBreakdownModel
import com.syrino.android.models.component.generic.ViewModel
import com.syrino.android.models.utils.MNColor
import com.syrino.android.views.component.generic.CollapsibleContainerComponent
import com.syrino.android.views.component.generic.ViewComponent
import com.syrino.android.views.ui.SpinnerView

/** The plans to choose from, a line per charge, the total, and confirm. */
class PriceBreakdownComposite(model: PriceBreakdownModel) : CollapsibleContainerComponent<PriceBreakdownComposite, PriceBreakdownModel>(model) {
    /**
     * The one child that holds all the dynamic rows. It is created in onSetupComponents, so
     * onPopulateView needs that step to have run first.
     */
    private lateinit var body: LinearLayout

    override fun onSetupComponents() {
        body = LinearLayout(rootView.context).apply { orientation = LinearLayout.VERTICAL }
        addComponent(ViewComponent(body))
    }

    override fun onPopulateView() {
        val context = rootView.context
        // Clearing first keeps rows from piling up on repeated populates.
        body.removeAllViews()
        // A single plan gets no switch row, because there is nothing to choose from.
        if (model.plans.size > 1) {
            val toggle = LinearLayout(context)
            model.plans.forEach { plan ->
                toggle.addView(Button(context).apply {
                    text = plan.name
                    isAllCaps = false
                    // Plans are compared by id, so a different PlanData instance of the same plan
                    // still shows as selected.
                    isSelected = plan.id == model.selectedPlan?.id
                    setTextColor(if (isSelected) MNColor.white else MNColor.black)
                    setBackgroundColor(if (isSelected) MNColor.grey_8 else MNColor.grey_2)
                    // The click only reports the pick; the highlight moves once the model is
                    // populated again.
                    setOnClickListener { model.onPlanSelected?.invoke(plan) }
                }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            }
            body.addView(toggle)
        }
        (model.lines + (context.getString(R.string.total) to model.total)).forEach { (label, amount) ->
            body.addView(LinearLayout(context).apply {
                addView(TextView(context).apply { text = label }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                addView(TextView(context).apply { text = amount })
            })
        }
        if (model.isBusy()) {
            body.addView(SpinnerView(context).apply { setSize(24) })
        } else {
            body.addView(Button(context).apply {
                id = R.id.price_confirm
                text = context.getString(R.string.confirm)
                isAllCaps = false
                isEnabled = model.confirmEnabled
                setOnClickListener { model.onConfirm?.invoke() }
            })
        }
    }

    /**
     * Repopulates instead of re-rendering, because the spinner and the confirm button are rows
     * inside body.
     */
    override fun onShowSpinner(busy: Boolean) = onPopulateView()
}
