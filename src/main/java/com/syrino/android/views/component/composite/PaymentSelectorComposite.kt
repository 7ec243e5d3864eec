/*
 * Chooses between the saved card and a new card typed into an embedded CreditCardComposite. The
 * checkbox sets useSaved and marks the model dirty. Rendering then hides the card form while the
 * saved card is chosen, and copies the billing address, countries and tax settings from this model
 * into the form's model. Validity, last four digits and validation all answer for the saved card
 * first and fall back to the form otherwise.
 */
package com.syrino.android.views.component.composite

import android.view.View
import android.widget.CheckBox
import com.syrino.android.R
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.component.composite.CreditCardModel
import com.syrino.android.models.component.composite.PaymentSelectorModel
import com.syrino.android.models.data.Card
import com.syrino.android.utils.PaymentUtils
import com.syrino.android.views.component.generic.CollapsibleContainerComponent

/** The saved card, or a new card entered in a CreditCardComposite. */
class PaymentSelectorComposite(model: PaymentSelectorModel) : CollapsibleContainerComponent<PaymentSelectorComposite, PaymentSelectorModel>(model) {
    private var useSaved = true
    /**
     * The form's model is refreshed from this composite's model on each render, so its billing and
     * tax fields follow the section.
     */
    val cardForm = CreditCardComposite(CreditCardModel())

    fun savedCardSelected() = model.hasSavedCard() && useSaved

    /** Whether the card that would pay is complete and well formed. */
    val isSelectedCardValid: Boolean
        get() = savedCardSelected() || cardForm.model.let {
            it.areAllMandatoryFieldsCompleted() && PaymentUtils.isValidCardNumber(it.cardNumber) &&
                PaymentUtils.isValidCvc(it.cardCvc) && PaymentUtils.isValidExpirationDate(it.cardExpiration)
        }

    val selectedCardLast4Digits: String
        get() = if (savedCardSelected()) model.savedCard!!.last4 else if (isSelectedCardValid) buildCard().last4 else ""

    /**
     * Short-circuits, so the form is not validated while the saved card is chosen.
     */
    fun performValidation(): Boolean = savedCardSelected() || cardForm.performValidation()

    fun toggleTaxIdError(show: Boolean) = cardForm.toggleTaxIdError(show)

    fun setCardFormReadOnly(readOnly: Boolean) {
        cardForm.setReadOnlyMode(readOnly)
    }

    fun buildCard() = cardForm.model.let { Card(it.name, it.cardNumber, it.cardCvc, it.cardExpiration) }

    override fun onSetupComponents() {
        rootView.findViewById<CheckBox>(R.id.collapsible_saved).setOnCheckedChangeListener { _, checked ->
            useSaved = checked
            model.markDirty()
        }
        addComponent(cardForm)
        cardForm.prefillUsersName()
    }

    override fun onRenderLayout() {
        super.onRenderLayout()
        rootView.findViewById<CheckBox>(R.id.collapsible_saved).apply {
            visibility = if (model.hasSavedCard()) View.VISIBLE else View.GONE
            // The label is the ending_in template filled with the last four digits. It is null
            // with no saved card, and the box is hidden then.
            text = model.savedCard?.let { getStringTemplate(R.string.ending_in_template, it.last4) }
            isChecked = savedCardSelected()
        }
        cardForm.model.apply {
            // While the saved card is chosen the form is hidden, not cleared, so typed values stay
            // if the user switches back.
            toggleGone(savedCardSelected())
            billingAddress = model.billingAddress
            countriesList = model.countriesList
            collectTaxInformation = model.collectTaxInformation
        }
    }
}
