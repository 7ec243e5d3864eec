/*
 * Runs the screen where a user confirms and pays for a bundle under a chosen plan. For paid plans
 * it first shows a spinner while it loads the billing countries list and the customer's saved data
 * in parallel. Once loading ends, addPaymentComponents builds up to three collapsible sections:
 * billing address, card, and price breakdown. Opening one section collapses the others, and each
 * collapsed section shows a short summary. The confirm button on the breakdown calls
 * beginPurchase, then purchaseBundle, then PaymentController.buyBundle. All of these read the
 * shared fields customerData, billingAddress, billingCountries and priceBreakdownDriver, so the
 * sections must be built only after the data has loaded.
 */
package com.syrino.android.views.fragments.payment

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.syrino.android.R
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.getIfNotBlank
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.iff
import com.syrino.android.extensions.isNotNull
import com.syrino.android.managers.app.AppUtil
import com.syrino.android.models.FragmentModel
import com.syrino.android.models.component.composite.BillingSelectorModel
import com.syrino.android.models.component.composite.PaymentSelectorModel
import com.syrino.android.models.component.composite.PriceBreakdownModel
import com.syrino.android.models.data.BillingAddress
import com.syrino.android.models.data.Card
import com.syrino.android.models.data.PriceBreakdownPayload
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.finance.BillingCountryData
import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.models.json.data.finance.CustomerData
import com.syrino.android.models.json.data.finance.PlanData
import com.syrino.android.models.json.data.finance.PurchasedBundleData
import com.syrino.android.models.utils.ToastUtil
import com.syrino.android.presenters.PaymentController
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.BroadcastUtil
import com.syrino.android.presenters.utils.ParallelExecutor
import com.syrino.android.utils.PaymentUtils
import com.syrino.android.views.component.composite.BillingSelectorComposite
import com.syrino.android.views.component.composite.PaymentSelectorComposite
import com.syrino.android.views.component.composite.PriceBreakdownComposite
import com.syrino.android.views.component.composite.PriceBreakdownDriver
import com.syrino.android.views.component.generic.CollapsibleContainerComponent
import com.syrino.android.views.component.generic.DividerComponent
import com.syrino.android.views.component.generic.PlaceholderComponent
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.utils.DialogUtil
import java.io.Serializable
import timber.log.Timber

/**
 * selectedPlan, bundle, title, fragmentModel, addBodyComponent, removeBodyComponent and
 * scrollToView are not declared here and come from the base fragment.
 */
@PopupNavigation
class PaymentConfirmFragment : BasePaymentFragment<PaymentConfirmFragment>() {
    private val billingSelectorComposite : BillingSelectorComposite = BillingSelectorComposite(BillingSelectorModel())
    /**
     * It is internal rather than private, and TaxInfoConsumer reads it to toggle the tax ID error.
     */
    internal val paymentSelectorComposite : PaymentSelectorComposite = PaymentSelectorComposite(PaymentSelectorModel())
    private val priceBreakdownComposite : PriceBreakdownComposite = PriceBreakdownComposite(PriceBreakdownModel())
    /**
     * This stays null until addPaymentComponents creates it. Every later use dereferences it with
     * !!, so those uses depend on the sections having been built first.
     */
    private var priceBreakdownDriver : PriceBreakdownDriver? = null
    /**
     * This holds the new address typed into the billing form. It starts empty and gets the current
     * country once the countries list loads.
     */
    private var billingAddress : BillingAddress = BillingAddress.empty()
    private var customerData : CustomerData = CustomerData()
    private var billingCountries : List<BillingCountryData> = listOf()
    /**
     * This is true only for a paid plan in a space that requires a billing address.
     */
    private val requiresBillingAddress : Boolean
        get() = !selectedPlan.isFree && space.isBillingAddressRequired
    /**
     * It uses the customer's saved address when billing is required and the saved address is
     * selected. It also uses it when billing is not required and a saved card is selected.
     * Otherwise it uses the fragment's own billingAddress. Example: a paid plan in a space without
     * the billing requirement, with a saved card chosen, resolves to the saved customer address.
     */
    private val resolvedBillingAddress : BillingAddress
        get() {
            return if((requiresBillingAddress && billingSelectorComposite.savedAddressSelected()) || (!requiresBillingAddress && paymentSelectorComposite.savedCardSelected())) {
                BillingAddress.createFromCustomer(customerData)
            } else {
                this.billingAddress
            }
        }
    /**
     * A new SpaceInfo is built from the current network on every read, so each check sees the
     * current network's settings.
     */
    private val space: SpaceInfo get() { return SpaceInfo.createFromCurrentNetwork() }

    override fun onCreateFragmentModel(): FragmentModel {
        // It reuses an existing fragmentModel and only asks the base class for a new one when none
        // is set.
        return fragmentModel ?: super.onCreateFragmentModel()
    }

    override fun onFragmentResult(requestId: String, result: Serializable?) {
        super.onFragmentResult(requestId, result)
        // After the base class handles the result, every result is also passed with its request id
        // to PaymentController.handleStripeCallback.
        PaymentController.handleStripeCallback(this, requestId, result)
    }

    override fun onSetupComponents() {
        super.onSetupComponents()
        title = PaymentUtils.getConfirmationPageTitle(selectedPlan)

        // Free plans skip all loading and build the sections at once, so customerData is still the
        // default CustomerData.
        if(selectedPlan.isFree) {
            addPaymentComponents()
        } else {
            // The spinner stays in the body until the parallel tasks finish.
            val loadingPlaceholderComponent = PlaceholderComponent.darkSpinnerTallPlaceholder()
            addBodyComponent(loadingPlaceholderComponent)

            val parallelExecutor = ParallelExecutor()
            parallelExecutor.addTask(
                ParallelExecutor.ParallelTask(
                    "Fetching countries list",
                    true
                ) { onComplete, onError ->
                    NetworkPresenter.getBillingCountries(
                        this,
                        { listData ->
                            billingCountries = listData.items
                            // It preselects the country flagged as current in the new address; if
                            // none is flagged, the country stays unset.
                            billingCountries.firstOrNull { it.isCurrent }?.let {
                                billingAddress.country = it
                            }

                            onComplete.run()
                        },
                        onError
                    )
                }
            )

            // The card data request is added only when customerData is still empty.
            if(customerData.isEmpty && !selectedPlan.isFree) {
                parallelExecutor.addTask(
                    ParallelExecutor.ParallelTask(
                        "Fetching card data",
                        false
                    ) { onComplete, _ ->
                        PaymentController.fetchCustomerData { customer ->
                            customerData = customer
                            // Only a success callback is passed to fetchCustomerData, so this task
                            // finishes only through onComplete.
                            onComplete.run()
                        }
                    }
                )
            }

            // On success the sections are added first and then the spinner is removed. On error
            // only an error dialog is shown.
            parallelExecutor.execute(
                {
                    addPaymentComponents()
                    removeBodyComponent(loadingPlaceholderComponent)
                },
                { error -> DialogUtil.showError(error) }
            )
        }
    }

    private fun addPaymentComponents() {
        // These are local copies, so the listeners created below capture the plan that was
        // selected when the sections were built.
        val selectedPlan = selectedPlan
        val bundle = bundle
        // The saved address and card are set first: the checks below and the summaries read them.
        billingSelectorComposite.model.savedAddress = BillingAddress.createFromCustomer(customerData)
        if (customerData.hasCard) {
            paymentSelectorComposite.model.savedCard = customerData.card
        }
        // Billing input is needed when billing is required and nothing is saved. Card input is
        // needed for a paid plan with no saved card, but only once billing input is not needed.
        // Example: a paid plan with a saved address and no saved card gives billing false and card
        // true, so the card section opens first.
        val billingInfoRequired = requiresBillingAddress && !billingSelectorComposite.model.hasSavedAddress()
        val cardInfoRequired = when {
            selectedPlan.isFree -> false
            billingInfoRequired -> false
            else -> !paymentSelectorComposite.model.hasSavedCard()
        }

        // -------- Billing Info --------
        if(requiresBillingAddress) {
            billingSelectorComposite.withVerticalMarginRes(R.dimen.pixel_4dp)
                .withHorizontalMarginsRes(R.dimen.pixel_8dp)
            billingSelectorComposite.model.apply {
                // It opens the section only when input is needed. setSectionExpanded then writes a
                // summary into the header if the section starts closed.
                isExpanded = billingInfoRequired
                setSectionExpanded(billingSelectorComposite, isExpanded)
                contrastStyle = 0
                requiresFullAddress = space.isBillingAddressRequired
                countriesList = billingCountries
                // The listener branches on the model's isExpanded flag. When the section is open,
                // it fills in the form and collapses the other two sections. When it is closed, it
                // flags the header unless the selected address is full.
                setPreExpansionListener {
                    if(isExpanded) {
                        // Re-validate the new address if the section shows an error
                        if(hasHeaderError && !billingSelectorComposite.savedAddressSelected()) {
                            billingSelectorComposite.performValidation()
                        }

                        // It loads the fragment's billingAddress, which already has its
                        // preselected country, into the form as the new address.
                        billingSelectorComposite.model.newAddress = billingAddress
                        setSectionExpanded(paymentSelectorComposite, false)
                        setSectionExpanded(priceBreakdownComposite, false)
                        setSectionExpanded(billingSelectorComposite, true)
                    } else {
                        hasHeaderError = !billingSelectorComposite.currentlySelectedAddress.isFull
                    }
                }
                // It closes billing and then scrolls to and opens the card section. For a free
                // plan it opens the breakdown instead.
                setNextButtonClickListener {
                    isExpanded = false
                    val nextSection: CollapsibleContainerComponent<*, *>
                    if (selectedPlan.isFree)
                        nextSection = priceBreakdownComposite
                    else
                        nextSection = paymentSelectorComposite
                    scrollToView(nextSection.rootView)
                    nextSection.toggleExpansion(true)
                }
                // A section that starts open is opened, as a toggle would open it.
                if(isExpanded) preExpansionListener?.run()
            }
            addBodyComponent(billingSelectorComposite)
            // The composite is rendered only after it has been added to the body.
            billingSelectorComposite.renderAndPopulate()
        }

        // -------- Card Info --------
        if (selectedPlan.isFree) {
            // A free plan has no card section, and a 32dp spacer takes its place.
            addBodyComponent(DividerComponent.spaceDivider(getDp(R.dimen.pixel_32dp)))
        } else {
            paymentSelectorComposite.withVerticalMarginRes(R.dimen.pixel_4dp)
                .withHorizontalMarginsRes(R.dimen.pixel_8dp)
            paymentSelectorComposite.model.apply {
                isExpanded = cardInfoRequired
                setSectionExpanded(paymentSelectorComposite, isExpanded)
                contrastStyle = 0
                // The card section gets the resolved address now, and again each time it opens.
                billingAddress = resolvedBillingAddress
                countriesList = billingCountries
                // Tax information is collected in the card section only when the space does not
                // require a billing address.
                collectTaxInformation = !space.isBillingAddressRequired

                setPreExpansionListener {
                    if (isExpanded) {
                        // Clear section error flag if valid card is selected
                        if(hasHeaderError  && !paymentSelectorComposite.savedCardSelected()) {
                            paymentSelectorComposite.performValidation()
                        }

                        billingAddress = resolvedBillingAddress

                        // Collapse the other sections when this one is expanded
                        setSectionExpanded(billingSelectorComposite, false)
                        setSectionExpanded(priceBreakdownComposite, false)
                        setSectionExpanded(paymentSelectorComposite, true)
                    }
                    else {
                        // When the section collapses, its header shows an error if the selected
                        // card is not valid.
                        hasHeaderError = !paymentSelectorComposite.isSelectedCardValid
                    }
                }

                setNextButtonClickListener {
                    // A saved card needs no check. A new card must pass performValidation, or the
                    // section stays open.
                    if(!paymentSelectorComposite.savedCardSelected() && !paymentSelectorComposite.performValidation()) {
                        // Prevent continuing if invalid
                    } else {
                        isExpanded = false

                        // Scroll to the next section
                        val nextSection = priceBreakdownComposite
                        scrollToView(nextSection.rootView)
                        nextSection.toggleExpansion(true)
                    }
                }
            }
            addBodyComponent(paymentSelectorComposite)
            paymentSelectorComposite.renderAndPopulate()
        }

        // -------- Price Breakdown --------
        priceBreakdownDriver = PriceBreakdownDriver(
            priceBreakdownComposite,
            PriceBreakdownPayload.create(bundle, selectedPlan, customerData),
            true,
            0
        ).setOnConfirmClickListener { plan ->
            Timber.d("Confirm Button Clicked from Driver")
            // The plan argument is ignored here. beginPurchase reads the fragment's selectedPlan,
            // which the toggle listener keeps up to date.
            beginPurchase()
        }
            .setOnToggleListener { plan ->
                this.selectedPlan = plan
                // Switching plans stores the new plan and rechecks tax. TaxInfoConsumer then shows
                // or hides the tax ID error.
                priceBreakdownDriver!!.fetchTaxIfNeeded(TaxInfoConsumer(this))
            }

        priceBreakdownComposite.withTopMarginRes(R.dimen.pixel_4dp)
            .withBottomMarginRes(R.dimen.pixel_24dp)
            .withHorizontalMarginsRes(R.dimen.pixel_8dp)
        // The breakdown starts open only when neither billing nor card input is needed, so at most
        // one section opens at start.
        priceBreakdownComposite.model.isExpanded =
            !billingInfoRequired && !cardInfoRequired
        // The validity flag is set before the first populate so the breakdown starts in the right
        // state.
        priceBreakdownDriver!!.hasValidPaymentAndBillingData = hasValidPaymentAndBilling()
        priceBreakdownDriver!!.populate(false)
        setSectionExpanded(priceBreakdownComposite, priceBreakdownComposite.model.isExpanded)

        priceBreakdownComposite.model.setPreExpansionListener {
            if(priceBreakdownComposite.model.isExpanded) {
                AppUtil.hideKeyboard()
                // The collapse and refresh wait for the breakdown's next layout change. The
                // listener removes itself, so the work runs once each time the section opens.
                priceBreakdownComposite.rootView.addOnLayoutChangeListener(
                    object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            v.removeOnLayoutChangeListener(this)

                            setSectionExpanded(billingSelectorComposite, false)
                            setSectionExpanded(paymentSelectorComposite, false)
                            setSectionExpanded(priceBreakdownComposite, true)
                            // The driver gets the resolved address and a new validity flag. Tax is
                            // fetched only when that address is partial, and then the breakdown is
                            // repopulated.
                            priceBreakdownDriver!!.updateBillingInfo(resolvedBillingAddress)

                            priceBreakdownDriver!!.hasValidPaymentAndBillingData = hasValidPaymentAndBilling()

                            if(resolvedBillingAddress.isPartial) {
                                priceBreakdownDriver!!.fetchTaxIfNeeded(TaxInfoConsumer(this@PaymentConfirmFragment))
                            }
                            priceBreakdownDriver!!.populate(false)
                        }
                    }
                )
            }
        }
        addBodyComponent(priceBreakdownComposite)
        priceBreakdownComposite.renderAndPopulate()
        // A breakdown that starts open is opened as a toggle would open it, so its tax is fetched.
        if(priceBreakdownComposite.model.isExpanded) priceBreakdownComposite.model.preExpansionListener?.run()
    }

    /**
     * Toggles the tax ID error on the payment selector from the tax validity result
     */
    class TaxInfoConsumer(
        private val fragment: PaymentConfirmFragment
    ) : MNConsumer<Boolean> {
        /**
         * It hands the tax validity result to onTaxInfoChanged.
         */
        override fun acceptThrows(t: Boolean) {
            onTaxInfoChanged(t)
        }

        fun onTaxInfoChanged(taxInfoValid: Boolean) {
            // An invalid tax result shows the tax ID error, and a valid one hides it.
            fragment.paymentSelectorComposite.toggleTaxIdError(!taxInfoValid)
        }
    }

    /**
     * The true branch only clears the header error and the summary, and the caller changes
     * isExpanded. The false branch collapses the section and writes its summary into the header.
     */
    private fun setSectionExpanded(component: CollapsibleContainerComponent<*, *>, expanded: Boolean) {
        if(expanded) {
            component.model.apply {
                hasHeaderError = false
                clearContentSummary()
            }
        } else {
            component.model.collapseAndSetContentSummary(
                getSectionSummary(component)
            )
        }
    }

    /**
     * The billing summary is the primary address line, or the edit label if that line is blank.
     * The card summary is the ending-in template with the last four digits, or the edit label if
     * they are blank. Any other section, such as the breakdown, gets an empty string.
     */
    private fun getSectionSummary(component: CollapsibleContainerComponent<*, *>): String {
        var result = ""
        val edit = com.syrino.android.extensions.getString(R.string.edit)

        if (component == billingSelectorComposite) {
            result = getIfNotBlank(
                billingSelectorComposite.currentlySelectedAddress.addressLinePrimary,
                edit
            )
        } else if (component == paymentSelectorComposite) {
            val last4 = paymentSelectorComposite.selectedCardLast4Digits
            result = if (last4.isNotBlank()) getStringTemplate(R.string.ending_in_template, last4) else edit
        }

        return result
    }

    private fun beginPurchase() {
        val selectedPlan = selectedPlan
        AppUtil.hideKeyboard()
        AppUtil.clearCurrentFocus()
        if (!selectedPlan.isFree) {
            // The card form is locked while the purchase runs, and every failure path unlocks it.
            paymentSelectorComposite.setCardFormReadOnly(true)
        }

        Timber.d("Beginning Purchase Process...")
        priceBreakdownDriver!!.toggleBusy(true)

        // If the payment method is already saved, skip directly to buying the bundle
        if (selectedPlan.isFree || paymentSelectorComposite.savedCardSelected()) {
            Timber.d("Payment method already saved or not required. Executing purchase...")
            purchaseBundle(null)
        } else {
            // Validate the card form, and if valid purchase the bundle, otherwise abort
            val validatedCard =
                PaymentController.buildAndValidateCard(paymentSelectorComposite, this)
            if (validatedCard.isNotNull()) {
                purchaseBundle(validatedCard)
            } else {
                priceBreakdownDriver!!.toggleBusy(false)
                paymentSelectorComposite.setCardFormReadOnly(false)
            }
        }
    }

    /**
     * Complete the payment process by purchasing the [BundleData]
     *
     * @param card Nullable card instance to be used in the payment process; is
     * null if the default payment method is being used
     */
    private fun purchaseBundle(card: Card?) {
        val selectedPlan = selectedPlan
        val bundle = bundle
        Timber.d(
            "Buying Bundle [%s] with selected plan [%s]...",
            bundle.name,
            selectedPlan.name
        )
        // Busy is set again here because the saved-card path and the new-card path both arrive at
        // this call.
        priceBreakdownDriver!!.toggleBusy(true)
        AppUtil.hideKeyboard()
        // This is worked out before buying. It chooses between the resubscribed message and the
        // just-purchased message in the success toast.
        val isResubscribingToCancelledBundle =
            bundle is PurchasedBundleData && bundle.isPendingCancellation
        PaymentController.buyBundle(
            this,
            bundle,
            selectedPlan.id,
            card,
            {
                // The success steps run inside the callback given to onBundleBuyOrCancel.
                PaymentController.onBundleBuyOrCancel {
                    Timber.d("Purchase Successful")
                    priceBreakdownDriver!!.toggleBusy(false)
                    // The return intent carries the payment-success flag, and a local broadcast
                    // announces the same event.
                    FragmentNavigator.setReturnIntent(Intent().putExtra("Key::payment_success", true))
                    BroadcastUtil.sendLocalBroadcast(
                        "event:data:payment_success",
                        Bundle()
                    )
                    FullScreenContainerDialog.forceDismissIfShowing()
                    ToastUtil.showDefault(
                        getStringTemplate(
                            iff(isResubscribingToCancelledBundle, R.string.resubscribed_template, R.string.just_purchased_template),
                            bundle.name
                        )
                    )

                    PaymentUtils.showPaymentCoachmarkIfNeeded()
                }
            },
            { error: CommandError ->
                if (error.isStatus(410)) {
                    priceBreakdownDriver!!.toggleBusy(false)
                    paymentSelectorComposite.setCardFormReadOnly(false)
                    DialogUtil.showInfo(
                        getStringTemplate(R.string.plan_no_longer_available_template, bundle.name),
                        null,
                        { dismissFullScreenDialog() }
                    )
                } else {
                    Timber.w("Could not purchase the bundle: %s", error.message)
                    priceBreakdownDriver!!.toggleBusy(false)
                    paymentSelectorComposite.setCardFormReadOnly(false)
                    DialogUtil.showError(error)
                }
            }
        )
    }

    private fun dismissFullScreenDialog() {
        FullScreenContainerDialog.forceDismissIfShowing()
    }

    /**
     * A free plan is always valid. Otherwise the selected card must be valid and billing must not
     * be incomplete. Billing counts as incomplete when the address is not full and either the
     * space requires billing, or the card is invalid and the address is not even partial. Example:
     * no billing requirement, a partial address and a valid card gives true.
     */
    private fun hasValidPaymentAndBilling() : Boolean {
        val billingInfoIncomplete = !resolvedBillingAddress.isFull && (space.isBillingAddressRequired || (!paymentSelectorComposite.isSelectedCardValid && !resolvedBillingAddress.isPartial))
        return selectedPlan.isFree || (!billingInfoIncomplete && paymentSelectorComposite.isSelectedCardValid)
    }

    companion object {
        /**
         * It stores the bundle and the plan as Serializable arguments under the keys bundle and
         * plan. It adds them to any arguments Bundle that already exists.
         */
        fun create(
            bundle: BundleData,
            plan : PlanData
        ): PaymentConfirmFragment {
            val fragment = PaymentConfirmFragment()

            val args = fragment.arguments ?: Bundle()
            args.putSerializable("bundle", bundle)
            args.putSerializable("plan", plan)
            fragment.arguments = args

            return fragment
        }
    }
}
