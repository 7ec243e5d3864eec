/*
 * Shows an alert with only a message, whose text depends on the boolean "locked" argument. create
 * stores that argument, and the dialog reads it back when it is built.
 */
package com.syrino.android.views.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.syrino.android.R
import com.syrino.android.presenters.utils.HackUtil

/** Says that the member's sign-in provider manages these profile fields (all of them when fully locked). */
class SSOProfileDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(R.string.sso_profile_title)
        .setMessage(if (requireArguments().getBoolean("locked")) R.string.sso_profile_locked else R.string.sso_profile_partly)
        .setPositiveButton(android.R.string.ok, null)
        .create()

    companion object {
        @JvmStatic
        fun create(locked: Boolean) = SSOProfileDialog().apply { HackUtil.attachFragmentArg(this, "locked", locked) }
    }
}
