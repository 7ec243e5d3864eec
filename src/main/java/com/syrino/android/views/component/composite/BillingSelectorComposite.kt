/*
 * Lets the user pay with the saved billing address or type a new one, and reports which one
 * applies. The checkbox sets useSaved and marks the model dirty. onRenderLayout then hides or
 * shows the line, city, postal code and country fields and refills them from model.newAddress.
 * Field edits write trimmed text straight into model.newAddress, and the country dropdown writes
 * the picked country there. performValidation marks missing fields with errors, and it passes at
 * once while the saved address is in use.
 */
package com.syrino.android.views.component.composite

import android.view.View
import android.widget.CheckBox
import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.models.component.composite.BillingSelectorModel
import com.syrino.android.models.component.generic.DropdownModel
import com.syrino.android.models.component.generic.EditModel
import com.syrino.android.models.data.BillingAddress
import com.syrino.android.models.json.data.finance.BillingCountryData
import com.syrino.android.presenters.callbacks.MNResponder
import com.syrino.android.views.component.generic.CollapsibleContainerComponent
import com.syrino.android.views.component.generic.DropdownComponent
import com.syrino.android.views.component.generic.EditComponent

/** The saved billing address, or a new one entered field by field. */
class BillingSelectorComposite(model: BillingSelectorModel) : CollapsibleContainerComponent<BillingSelectorComposite, BillingSelectorModel>(model) {
    /**
     * Starts true, so a saved address, when there is one, is chosen until the box is unchecked.
     */
    private var useSaved = true
    /**
     * Style 21 is 20 or above, which EditComponent renders with black text.
     */
    private val line = EditComponent(EditModel().setTitleText(R.string.address_line)).setStyle(21)
    private val city = EditComponent(EditModel().setTitleText(R.string.city)).setStyle(21)
    private val zip = EditComponent(EditModel().setTitleText(R.string.cc_zip)).setStyle(21)
    private val country = DropdownComponent<BillingCountryData>(DropdownModel())

    /**
     * Reads newAddress as it stands, so it reflects edits made so far even before
     * performValidation has passed.
     */
    val currentlySelectedAddress: BillingAddress
        get() = if (savedAddressSelected()) model.savedAddress else model.newAddress

    /**
     * The flag alone is not enough: with no saved address the new one is used even while useSaved
     * is still true.
     */
    fun savedAddressSelected() = model.hasSavedAddress() && useSaved

    override fun onSetupComponents() {
        rootView.findViewById<CheckBox>(R.id.collapsible_saved).setOnCheckedChangeListener { _, checked ->
            useSaved = checked
            // The model is marked dirty because the choice changes which fields onRenderLayout
            // shows.
            model.markDirty()
        }
        // The handlers store trimmed text, so whitespace-only input becomes blank and fails
        // validation.
        line.setTextChangeHandler { _, text -> model.newAddress.addressLinePrimary = text.trim() }
        city.setTextChangeHandler { _, text -> model.newAddress.city = text.trim() }
        zip.setTextChangeHandler { _, text -> model.newAddress.zipCode = text.trim() }
        // The picker and the field label each country by its countryName instead of toString.
        country.setCustomDataRenderer(MNResponder { it.countryName })
        country.model.setOnSelectedItemListener { model.newAddress.country = it }
        // The fields are added to the section in this order.
        listOf(line, city, zip, country).forEach { addComponent(it) }
    }

    /** A new address needs every field when the space requires a full address, else postal code and country. */
    fun performValidation(): Boolean {
        // A saved address counts as valid with no field checks, and no error text is set or
        // cleared.
        if (savedAddressSelected()) return true
        val address = model.newAddress
        // Address line and city are checked only for a full address, but the postal code always
        // is. Example: with requiresFullAddress false and zip "", only zip gets an error.
        val required = if (model.requiresFullAddress) listOf(line to address.addressLinePrimary, city to address.city) else emptyList()
        var valid = true
        (required + (zip to address.zipCode)).forEach { (field, value) ->
            field.model.setErrorText(if (value.isBlank()) getString(R.string.error_required) else "").markDirty()
            if (value.isBlank()) valid = false
        }
        // The country is judged by its countryCode, so a selected country with a blank code still
        // counts as missing.
        country.model.setErrorText(if (address.countryCode.isBlank()) getString(R.string.error_address_country_blank) else "").markDirty()
        // Every field is marked before the result is returned, so all errors show at once instead
        // of stopping at the first.
        return valid && address.countryCode.isNotBlank()
    }

    override fun onRenderLayout() {
        super.onRenderLayout()
        rootView.findViewById<CheckBox>(R.id.collapsible_saved).apply {
            // With no saved address the saved option is hidden, not just unchecked.
            visibility = if (model.hasSavedAddress()) View.VISIBLE else View.GONE
            text = model.savedAddress.addressLinePrimary
            isChecked = savedAddressSelected()
        }
        val editing = !savedAddressSelected()
        // Line and city show only while a new address is being edited and a full address is
        // required; zip and country show whenever a new address is being edited.
        line.model.toggleGone(!editing || !model.requiresFullAddress).setInputText(model.newAddress.addressLinePrimary)
        city.model.toggleGone(!editing || !model.requiresFullAddress).setInputText(model.newAddress.city)
        zip.model.toggleGone(!editing).setInputText(model.newAddress.zipCode)
        country.model.apply {
            toggleGone(!editing)
            headerText = getString(R.string.cc_country)
            // Entries are rebuilt from countriesList on every render, and the selection is then
            // matched by country code, so the chosen country survives a refreshed list.
            entries.clear()
            entries.addAll(model.countriesList)
            setSelectedItemConditional { it.countryCode == model.newAddress.countryCode }
        }
    }
}
