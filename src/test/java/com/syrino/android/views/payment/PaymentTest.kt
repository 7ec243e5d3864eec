/*
 * Tests the payment confirmation screen for a bundle read from the stub server's billing data. It
 * covers a free plan, a paid plan with card checks and a declined then accepted charge, a new
 * customer's address and plan switch, and a plan the server no longer offers. open() shows
 * PaymentConfirmFragment directly over the chat list and waits for its Summary. The helpers then
 * find inputs by their label, error texts by id and the collapsible section's next button.
 * Assertions read both the views and the stub's recorded purchases, and setting acceptPayments
 * switches the stub from declining charges to accepting them.
 */
package com.syrino.android.views.payment

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.syrino.android.R
import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.models.json.data.finance.PlanData
import com.syrino.android.support.StubRule
import com.syrino.android.support.all
import com.syrino.android.support.idleUntil
import com.syrino.android.support.layout
import com.syrino.android.support.startApp
import com.syrino.android.support.tap
import com.syrino.android.support.texts
import com.syrino.android.views.fragments.chat.ConversationListFragment
import com.syrino.android.views.fragments.payment.PaymentConfirmFragment
import com.syrino.android.views.navigation.FragmentNavigator
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class PaymentTest {
    @get:Rule
    val stub = StubRule(loadCommunity = false)

    /**
     * plan picks which plan to confirm and defaults to the bundle's suggested plan; a caller can
     * pass a plan absent from the bundle.
     */
    private fun open(bundleIndex: Int, plan: (BundleData) -> PlanData = { it.suggestedPlan }): View {
        startApp()
        idleUntil { FragmentNavigator.currentFragment() is ConversationListFragment }
        val bundle = BundleData(stub.server.bundles.getJSONObject(bundleIndex))
        FragmentNavigator.showFragment(PaymentConfirmFragment.create(bundle, plan(bundle)))
        idleUntil { FragmentNavigator.currentFragment() is PaymentConfirmFragment && texts(screen()).contains("Summary") }
        return FragmentNavigator.currentFragment()!!.requireView()
    }

    private fun screen() = FragmentNavigator.currentFragment()!!.requireView()

    /**
     * Null when no confirm button is in the tree, which lets waits poll before it exists.
     */
    private fun confirm() = all(screen(), Button::class.java).firstOrNull { it.id == R.id.price_confirm }

    /**
     * Finds the label TextView with this exact text and takes the input from its parent, so each
     * label must share a parent with its edit_input.
     */
    private fun field(title: String): EditText = (all(screen(), TextView::class.java).first { it.text == title }.parent as View).findViewById(R.id.edit_input)

    /**
     * Collects the text of every edit_error view, so an empty result means no such view is in the
     * tree.
     */
    private fun errors() = all(screen(), TextView::class.java).filter { it.id == R.id.edit_error }.map { it.text.toString() }

    private fun nextButton() = all(screen(), Button::class.java).first { it.id == R.id.collapsible_next }

    @Test
    fun freePlanIsBoughtWithoutPayment() {
        open(1)
        assertTrue(texts(screen()).contains("Join for free"))
        confirm()!!.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "You joined Makers Free!" }
        // The free purchase is still recorded, against the free plan's id.
        assertEquals(511L, stub.server.billing.purchases.single().getLong("planId"))
    }

    @Test
    fun paidPlanChecksTheCardAndIsDeclinedUntilBillingAccepts() {
        val root = open(0)
        // With a saved address and card the summary opens first, taxed; a tap opens the card section.
        layout(root, 1080, 6000)
        idleUntil { texts(root).contains("Tax") }
        assertTrue(texts(root).containsAll(listOf("Confirm Monthly", "Billing address", "12 St James's Square", "Payment method", "Summary", "$10.78")))
        tap(root, "Payment method")
        assertTrue(texts(root).containsAll(listOf("Card ending in 4242", "Billing address", "12 St James's Square")))
        // Unchecking the saved card swaps in the form for a new card and hides the total until the
        // card is complete.
        all(root, CheckBox::class.java).first { it.text == "Card ending in 4242" }.isChecked = false
        assertTrue(texts(root).contains("Name on card"))
        assertFalse(texts(root).contains("Total"))
        // The name on the card is prefilled with the member's name.
        assertEquals("Ada Lovelace", field("Name on card").text.toString())
        nextButton().performClick()
        // Next with empty fields shows one error per missing field instead of moving on.
        assertTrue(errors().containsAll(listOf("Enter the card number", "Enter the CVC", "Enter the expiry date")))
        field("Card number").setText("4242 4242 4242 4241")
        field("CVC").setText("12")
        field("Expiry").setText("1320")
        nextButton().performClick()
        // Filled but invalid values each get their own "not valid" error.
        assertTrue(errors().containsAll(listOf("This card number is not valid", "This CVC is not valid", "This expiry date is not valid")))
        field("Card number").setText("4242424242424242")
        // Digits typed without spaces are shown grouped in fours.
        assertEquals("4242 4242 4242 4242", field("Card number").text.toString())
        field("CVC").setText("123")
        field("Expiry").setText("1230")
        nextButton().performClick()
        assertTrue(errors().isEmpty())
        // A valid new card collapses to the same "ending in" summary as a saved one.
        assertTrue(texts(root).contains("Card ending in 4242"))

        // The breakdown fetches the tax for the saved (partial) address: 8% of 9.99.
        layout(root, 1080, 6000)
        idleUntil { texts(root).contains("Tax") }
        // The 9.99 price plus the 0.79 tax gives the 10.78 total.
        assertTrue(texts(root).containsAll(listOf("$0.79", "$10.78")))

        confirm()!!.performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Your card was declined."))
        ShadowDialog.getLatestDialog().dismiss()
        // After the decline, the confirm button and the card form are usable again for a retry.
        assertTrue(confirm()!!.isEnabled)
        // The card form's own root view is searched for its first edit_input.
        val cardForm = (FragmentNavigator.currentFragment() as PaymentConfirmFragment).paymentSelectorComposite.cardForm
        assertTrue(cardForm.rootView.findViewById<EditText>(R.id.edit_input).isEnabled)

        stub.server.billing.acceptPayments = true
        confirm()!!.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "You joined Makers Pro!" }
        // The stub records the card number without the display spaces.
        assertEquals("4242424242424242", stub.server.billing.purchases.single().getJSONObject("card").getString("number"))
    }

    @Test
    fun newCustomersAddressIsTaxedAcrossPlansAndBuyingClosesTheScreen() {
        stub.server.billing.customer.remove("address")
        // Without a saved address or card, the screen starts from the billing section instead of
        // the summary.
        stub.server.billing.customer.remove("card")
        val root = open(0)
        // The billing section starts open with the current country; what is typed there is taxed.
        assertTrue(texts(root).contains("United States"))
        field("Address").setText("1 Main St")
        field("City").setText("Springfield")
        field("Postal code").setText("12345")
        // Next moves from the address section to the card section.
        nextButton().performClick()
        field("Card number").setText("4242424242424242")
        field("CVC").setText("123")
        field("Expiry").setText("1230")
        nextButton().performClick()
        layout(root, 1080, 6000)
        idleUntil { texts(root).contains("Tax") }
        assertTrue(texts(root).containsAll(listOf("$0.79", "$10.78")))
        tap(root, "Yearly")
        idleUntil { texts(root).contains("$7.92") }
        // For Yearly, 106.92 minus 7.92 tax leaves 99.00, and 8% of 99.00 is 7.92.
        assertTrue(texts(root).contains("$106.92"))
        assertTrue(confirm()!!.isEnabled)

        stub.server.billing.acceptPayments = true
        confirm()!!.performClick()
        // A paid purchase closes the screen and returns to the list, where the free plan only
        // showed a toast.
        idleUntil { FragmentNavigator.currentFragment() is ConversationListFragment }
        // The recorded purchase is for the Yearly plan tapped above.
        assertEquals(502L, stub.server.billing.purchases.single().getLong("planId"))
    }

    @Test
    fun planNoLongerOfferedSaysSo() {
        // Plan 599 is built locally and is not among the bundle's plans on the server.
        val root = open(0) { PlanData(JSONObject().put("id", 599).put("name", "Old").put("amount", 500)) }
        layout(root, 1080, 6000)
        idleUntil { confirm()?.isEnabled == true }
        confirm()!!.performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Makers Pro is no longer available."))
        ShadowDialog.getLatestDialog().dismiss()
        // Dismissing the error leaves the screen for the list.
        idleUntil { FragmentNavigator.currentFragment() is ConversationListFragment }
    }
}
