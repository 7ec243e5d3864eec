/*
 * Shows a fragment in a full-screen dialog. show stores the content fragment and hands the dialog
 * to FragmentNavigator. onCreateView makes a bare frame, and onViewCreated places the content into
 * that frame as a child fragment.
 */
package com.syrino.android.views.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.syrino.android.R
import com.syrino.android.views.navigation.FragmentNavigator

/** A dialog that shows one fragment as its content. */
class MBDialog : DialogFragment() {
    /**
     * Held only in a field, not in the arguments; when it is null the frame stays empty.
     */
    private var content: Fragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.dialog_content }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // commitNow attaches the content before onViewCreated returns.
        content?.let { childFragmentManager.beginTransaction().replace(R.id.dialog_content, it).commitNow() }
    }

    override fun onStart() {
        super.onStart()
        // The dialog's window exists by this point, so each start stretches it to fill the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    companion object {
        @JvmStatic
        fun show(content: Fragment): MBDialog = MBDialog().also {
            it.content = content
            FragmentNavigator.showDialog(it)
        }
    }
}
