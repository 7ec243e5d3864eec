/*
 * Checks card number, CVC and MM/YY expiry strings, picks the title for the plan confirmation
 * page, and shows a payment coachmark once, with the shown state kept in SharedPrefUtil.
 */
package com.syrino.android.utils

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.json.data.finance.PlanData
import com.syrino.android.models.utils.SharedPrefUtil
import com.syrino.android.views.utils.DialogUtil
import java.util.Calendar

object PaymentUtils {
    /** 13 to 19 digits passing the Luhn check. */
    @JvmStatic
    fun isValidCardNumber(number: String): Boolean {
        val digits = number.filter { it.isDigit() }
        // Spaces are allowed, but any other non-digit, such as '-', makes the two counts differ,
        // and the number is rejected.
        if (digits.length != number.count { !it.isWhitespace() } || digits.length !in 13..19) return false
        // This is the Luhn sum: counting from the right, every second digit is doubled, and 9 is
        // subtracted when the result is over 9. For example, 4111111111111111 sums to 30, so it is
        // valid.
        val sum = digits.reversed().mapIndexed { i, c ->
            val d = c - '0'
            if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
        }.sum()
        return sum % 10 == 0
    }

    @JvmStatic
    fun isValidCvc(cvc: String): Boolean = cvc.length in 3..4 && cvc.all { it.isDigit() }

    /** MM/YY, this month or later. */
    @JvmStatic
    fun isValidExpirationDate(expiration: String): Boolean {
        // Each side must be exactly two digits, so "7/25" fails. The year YY is read as 2000 + YY.
        val match = Regex("(\\d{2})/(\\d{2})").matchEntire(expiration) ?: return false
        val month = match.groupValues[1].toInt()
        val year = 2000 + match.groupValues[2].toInt()
        val now = Calendar.getInstance()
        // Calendar.MONTH is zero-based, hence the +1. A card that expires in the current month
        // still passes.
        return month in 1..12 && (year > now.get(Calendar.YEAR) || (year == now.get(Calendar.YEAR) && month >= now.get(Calendar.MONTH) + 1))
    }

    @JvmStatic
    fun getConfirmationPageTitle(plan: PlanData): String =
        if (plan.isFree) getString(R.string.join_for_free) else getStringTemplate(R.string.confirm_plan_template, plan.name)

    /** After the first purchase, once: where to manage it. */
    @JvmStatic
    fun showPaymentCoachmarkIfNeeded() {
        // Any non-empty stored value counts as shown. The flag is written before the dialog opens,
        // so the coachmark is not shown again however the dialog ends.
        if (SharedPrefUtil.getString(COACHMARK_KEY).isNotEmpty()) return
        SharedPrefUtil.putString(COACHMARK_KEY, "shown")
        DialogUtil.showInfo(getString(R.string.payment_coachmark), null) {}
    }

    private const val COACHMARK_KEY = "payment_coachmark_shown"
}
