/*
 * Builds a credit card entry form from seven child inputs (name, card number, CVC, expiration,
 * zip, country dropdown and tax id) and keeps them in step with a shared CreditCardModel.
 * onSetupComponents registers the children, onRenderLayout configures each one and wires its
 * handlers, and onPopulateView copies the model's current values into them. Typing writes each
 * value back into the model and then recomputes whether the form is complete, which is reported to
 * the model only when that state flips. performValidation sets per-field error texts and
 * getFirstErrorScrollTarget picks the earliest failing input. Every visual change goes through
 * markDirty on the affected child model.
 */
package com.syrino.android.views.component.composite

import android.text.InputType
import android.view.inputmethod.EditorInfo
import com.syrino.android.R
import com.syrino.android.extensions.setAll
import com.syrino.android.extensions.getString
import com.syrino.android.managers.app.AppUtil
import com.syrino.android.models.component.composite.CreditCardModel
import com.syrino.android.models.component.generic.DropdownModel
import com.syrino.android.models.component.generic.EditModel
import com.syrino.android.models.data.User
import com.syrino.android.models.json.data.finance.BillingCountryData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.callbacks.MNResponder
import com.syrino.android.utils.PaymentUtils
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.BaseCompositeComponent
import com.syrino.android.views.component.generic.DropdownComponent
import com.syrino.android.views.component.generic.EditComponent
import com.syrino.android.views.fragments.onboarding.Onboarding

class CreditCardComposite(model: CreditCardModel) : BaseCompositeComponent<CreditCardComposite, CreditCardModel>(model)
{
    /**
     * Last completion state sent through signalFormCompleted, kept so updateFormCompleted signals
     * only on a change and not on every keystroke.
     */
    private var formCompleted = false
    private val nameInput = EditComponent(EditModel())
    private val cardNumberInput = EditComponent(EditModel())
    private val cvcInput = EditComponent(EditModel())
    private val expirationInput = EditComponent(EditModel())
    private val zipInput = EditComponent(EditModel())
    private val countryDropdown = DropdownComponent<BillingCountryData>(DropdownModel())
    private val taxIdInput = EditComponent(EditModel())

    /**
     * Alias of model, read by every handler, so values written here are the ones validation and
     * completion checks see.
     */
    private val cardModel get() = model

    fun setFocus(): CreditCardComposite
    {
        nameInput.requestFocus()
        return this
    }

    /**
     * Enables or disables all seven children, tax id included; markDirty on each lets the change
     * reach the screen. Returns this for chaining.
     */
    fun setReadOnlyMode(readOnly: Boolean): CreditCardComposite
    {
        nameInput.model.markEnabled(!readOnly).markDirty()
        cardNumberInput.model.markEnabled(!readOnly).markDirty()
        cvcInput.model.markEnabled(!readOnly).markDirty()
        expirationInput.model.markEnabled(!readOnly).markDirty()
        zipInput.model.markEnabled(!readOnly).markDirty()
        countryDropdown.model.markEnabled(!readOnly).markDirty()
        taxIdInput.model.markEnabled(!readOnly).markDirty()
        return this
    }

    /**
     * Clears the model first, then each child's text and error, so the inputs and the model end up
     * empty together; the dropdown loses its selection instead of text.
     */
    fun clearFields(): CreditCardComposite
    {
        model.clearAll()
        nameInput.model.clearInputText().clearErrorText().markDirty()
        cardNumberInput.model.clearInputText().clearErrorText().markDirty()
        cvcInput.model.clearInputText().clearErrorText().markDirty()
        expirationInput.model.clearInputText().clearErrorText().markDirty()
        zipInput.model.clearInputText().clearErrorText().markDirty()
        countryDropdown.model.clearSelectedItem().clearErrorText().markDirty()
        taxIdInput.model.clearInputText().clearErrorText().markDirty()
        return this
    }

    /**
     * Prefers the signed-in user's full name and falls back to onboarding credentials; when
     * neither applies nothing changes. The name is set on both the model and the visible input.
     */
    fun prefillUsersName(): CreditCardComposite
    {
        if (User.hasCurrent())
        {
            cardModel.name = User.current().fullName
            nameInput.model.apply {
                setInputText(cardModel.name)
                markDirty()
            }
        }
        else if (Onboarding.isActive)
        {
            cardModel.name = Onboarding.getUserCredentials().fullName
            nameInput.model.apply {
                setInputText(cardModel.name)
                markDirty()
            }
        }

        return this
    }

    /**
     * Clears earlier errors first so a field fixed since the last run no longer shows one. Tax id
     * errors are left to toggleTaxIdError. Returns true only when every check passed; all checks
     * run, so several fields can show errors at once.
     */
    fun performValidation(): Boolean
    {
        var error = false

        nameInput.model.clearErrorText().markDirty()
        cardNumberInput.model.clearErrorText().markDirty()
        cvcInput.model.clearErrorText().markDirty()
        expirationInput.model.clearErrorText().markDirty()
        zipInput.model.clearErrorText().markDirty()
        countryDropdown.model.clearErrorText().markDirty()

        // Name, number and CVC are checked only when not editing an existing card, matching
        // onRenderLayout, which hides those three inputs in card edit mode.
        if (!cardModel.isForCardEdit)
        {
            if (cardModel.name.isBlank())
            {
                error = true
                nameInput.model.setErrorText(R.string.error_card_name_blank).markDirty()
            }

            when
            {
                // Blank is tested before validity, so each field shows one message: an empty
                // number gets the blank error and never reaches PaymentUtils.
                cardModel.cardNumber.isBlank() -> {
                    error = true
                    cardNumberInput.model.setErrorText(R.string.error_card_number_blank).markDirty()
                }

                !PaymentUtils.isValidCardNumber(cardModel.cardNumber) -> {
                    error = true
                    cardNumberInput.model.setErrorText(R.string.error_card_number_invalid).markDirty()
                }
            }

            when
            {
                cardModel.cardCvc.isBlank() -> {
                    error = true
                    cvcInput.model.setErrorText(R.string.error_card_cvc_blank).markDirty()
                }

                !PaymentUtils.isValidCvc(cardModel.cardCvc) -> {
                    error = true
                    cvcInput.model.setErrorText(R.string.error_card_cvc_invalid).markDirty()
                }
            }
        }
        when
        {
            // Expiration is validated in both modes, since it stays visible when editing a card.
            cardModel.cardExpiration.isBlank() -> {
                error = true
                expirationInput.model.setErrorText(R.string.error_card_expire_date_blank).markDirty()
            }

            !PaymentUtils.isValidExpirationDate(cardModel.cardExpiration) -> {
                error = true
                expirationInput.model.setErrorText(R.string.error_card_expire_date_invalid).markDirty()
            }
        }
        // Zip and country are required only when tax information is collected, the same flag that
        // shows or hides those two inputs.
        if (cardModel.collectTaxInformation)
        {
            if (cardModel.billingAddress.zipCode.isBlank())
            {
                error = true
                zipInput.model.setErrorText(R.string.error_card_zip_blank).markDirty()
            }

            if (cardModel.billingAddress.countryCode.isBlank())
            {
                error = true
                countryDropdown.model.apply {
                    // The dropdown takes a resolved string here, while the edit inputs take the
                    // resource id.
                    setErrorText(getString(R.string.error_address_country_blank))
                    markDirty()
                }
            }
        }

        return !error
    }

    /**
     * Checks inputs in on-screen order and returns the first with an error. Name and number are
     * skipped in card edit mode; the country dropdown and tax id are never returned, so a
     * country-only error yields null.
     */
    fun getFirstErrorScrollTarget(): EditComponent?
    {
        if (nameInput.model.hasErrorText && !cardModel.isForCardEdit)
        {
            return nameInput
        }

        if (cardNumberInput.model.hasErrorText && !cardModel.isForCardEdit)
        {
            return cardNumberInput
        }

        if (cvcInput.model.hasErrorText)
        {
            return cvcInput
        }

        return if (expirationInput.model.hasErrorText)
        {
            expirationInput
        }
        else if (zipInput.model.hasErrorText)
        {
            zipInput
        }
        else
        {
            null
        }
    }

    fun toggleTaxIdError(toggle: Boolean)
    {
        // Computed before the error is set so markDirty re-renders only when the error's presence
        // flips; for example, toggle true while an error already shows gives changed false.
        // Turning it off sets empty text.
        val changed = taxIdInput.model.hasErrorText != toggle
        val error = if (toggle) getString(R.string.error_tax_id_blank) else ""
        taxIdInput.model.apply {
            setErrorText(error)
            markDirty(changed)
        }
    }

    //region Base Composite Overrides
    override fun onSetupComponents()
    {
        // Registration happens here, before onRenderLayout configures the same instances.
        addComponent(nameInput)
        addComponent(cardNumberInput)
        addComponent(cvcInput)
        addComponent(expirationInput)
        addComponent(zipInput)
        addComponent(countryDropdown)
        addComponent(taxIdInput)
    }

    override fun onRenderLayout()
    {
        // Each call passes the next input in the chain; Next on the keyboard moves focus there.
        setupEditComponent(nameInput, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS, cardNumberInput) { cardModel.name = it }.model.apply {
            toggleGone(cardModel.isForCardEdit)
            setTitleText(R.string.cc_name)
            setHintText(R.string.cc_name_hint)
        }

        // Number and CVC use the phone keypad input class for digit entry.
        setupEditComponent(cardNumberInput, InputType.TYPE_CLASS_PHONE, cvcInput) { cardModel.cardNumber = it }.apply {
            keepMaskFormat = false
            model.apply {
                toggleGone(cardModel.isForCardEdit)
                setInputMask("[0000] [0000] [0000] [0000]")
                setTitleText(R.string.cc_number)
                setHintText(R.string.cc_number_hint)
            }
        }

        setupEditComponent(cvcInput, InputType.TYPE_CLASS_PHONE, expirationInput) { cardModel.cardCvc = it }.model.apply {
            toggleGone(cardModel.isForCardEdit)
            setInputMask("[0009]")
            setTitleText(R.string.cc_cvc)
            setHintText(R.string.cc_cvc_hint)
        }

        // The expiration's next field depends on the form: zip when tax information is collected,
        // otherwise tax id if the country has a tax exemption, otherwise null. Null makes Done the
        // action, so finishing the expiration submits the form.
        setupEditComponent(expirationInput, InputType.TYPE_CLASS_PHONE,
            if (cardModel.collectTaxInformation) zipInput else if (hasTaxExemption()) taxIdInput else null) { cardModel.cardExpiration = it }.apply {
            keepMaskFormat = true
            model.apply {
                setInputMask("[00]/[00]")
                setTitleText(R.string.cc_expiration)
                setHintText(R.string.cc_expiration_hint)
            }
        }

        // Zip hands focus to the country dropdown; the postal code goes through setPostalCode
        // rather than a direct field write.
        setupEditComponent(zipInput, InputType.TYPE_CLASS_TEXT, countryDropdown) { cardModel.setPostalCode(it) }.model.apply {
            toggleGone(!cardModel.collectTaxInformation)
            setInputMask("[___-------]")
            setTitleText(R.string.cc_zip)
            setHintText(R.string.cc_zip_hint)
        }

        // Each country entry is shown by its countryName.
        countryDropdown.setCustomDataRenderer(MNResponder { data -> data.countryName })
        countryDropdown.model.apply {
            toggleGone(!cardModel.collectTaxInformation)
            // The entry list is replaced from the model on every render.
            entries.setAll(cardModel.countriesList)
            style = cardModel.style
            headerText = getString(R.string.cc_country)
            hintText = getString(R.string.cc_country_hint)
            // Preselects the country whose code matches the billing address.
            setSelectedItemConditional{ data -> data.countryCode == cardModel.billingAddress.countryCode }
            // Remember the tax exemption state so a change of country can re-render the tax id field
            val hadTaxExemption = hasTaxExemption()
            // On a pick the country is stored and completion rechecked. If exemption status
            // differs from the value captured at this render, the model is marked dirty so the
            // layout, including tax id visibility, is refreshed, and the tax id gets focus when it
            // newly applies.
            setOnSelectedItemListener {
                cardModel.country = it
                updateFormCompleted()
                if (hadTaxExemption != hasTaxExemption())
                {
                    cardModel.markDirty()
                    if (hasTaxExemption())
                    {
                        taxIdInput.requestFocus()
                    }
                }
            }
        }

        // The tax id is last in the chain, so Done from it submits; it shows only with an
        // exemption and accepts up to 25 characters.
        setupEditComponent(taxIdInput, InputType.TYPE_CLASS_TEXT, null) { cardModel.taxExemptionId = it }.model.apply {
            toggleGone(!hasTaxExemption())
            setTitleText(R.string.cc_tax_id_optional)
            setHintText(R.string.cc_tax_id_hint)
            setInputLimit(25)
        }
    }

    /**
     * Pushes model values into the inputs; the dropdown renders itself, taking its selection from
     * the condition set in onRenderLayout.
     */
    override fun onPopulateView()
    {
        nameInput.model.setInputText(cardModel.name)
        cardNumberInput.model.setInputText(cardModel.cardNumber)
        cvcInput.model.setInputText(cardModel.cardCvc)
        expirationInput.model.setInputText(cardModel.cardExpiration)
        zipInput.model.setInputText(cardModel.billingAddress.zipCode)
        taxIdInput.model.setInputText(cardModel.billingAddress.taxId)
        countryDropdown.renderAndPopulate()
    }

    private fun hasTaxExemption(): Boolean
    {
        return cardModel.billingAddress.countryHasTaxExemption
    }

    /**
     * Shared configuration for every edit input; returns the same component so callers can chain
     * field-specific settings.
     */
    private fun setupEditComponent(
        component: EditComponent,
        inputStyle: Int,
        nextComponentInput: BaseComponent<*, *>?,
        textChangeHandler: MNConsumer<String>) : EditComponent
    {
        return component.apply {
            autoTrim = true
            setInputStyle(inputStyle)
            // Composite style 1 maps to edit style 2, any other to edit style 21
            setStyle(if (cardModel.style == 1) 2 else 21)
            // Inputs with no next field get Done, all others Next, which selects the branch taken
            // in the handler below.
            imeOptions = if (nextComponentInput == null) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
            setEditorActionHandler { _, actionId, _ ->
                return@setEditorActionHandler when (actionId)
                {
                    EditorInfo.IME_ACTION_NEXT ->
                    {
                        // Returns true to mark the action handled even when there is no next
                        // field.
                        nextComponentInput?.requestFocus()
                        true
                    }

                    EditorInfo.IME_ACTION_DONE ->
                    {
                        // Done hides the keyboard and asks the model to submit, without validating
                        // here.
                        AppUtil.hideKeyboard()
                        cardModel.signalFormSubmit()
                        true
                    }

                    else -> false
                }
            }

            // Clears a shown error once non-blank text is entered; blank text keeps it. The field
            // handler runs before updateFormCompleted so the completion check reads the new value.
            setTextChangeHandler { _, text ->
                if (text.isNotBlank() && model.hasErrorText)
                {
                    model.apply {
                        setErrorText("")
                        markDirty()
                    }
                }

                textChangeHandler.accept(text)
                updateFormCompleted()
            }
        }
    }
    //endregion

    private fun updateFormCompleted()
    {
        // Signals only on transitions: the first keystroke that completes all mandatory fields
        // sends true once, further typing sends nothing, and emptying a mandatory field then sends
        // false.
        val allMandatoryFieldsCompleted = model.areAllMandatoryFieldsCompleted()
        if (!allMandatoryFieldsCompleted && formCompleted)
        {
            formCompleted = false
            cardModel.signalFormCompleted(false)
        }
        else if (allMandatoryFieldsCompleted && !formCompleted)
        {
            formCompleted = true
            cardModel.signalFormCompleted(true)
        }
    }
}
