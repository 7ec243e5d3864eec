/*
 * Finds the bug report screen's views by id once, when bind builds the binding, and exposes them
 * as typed fields; the top bar is wrapped in its own small binding.
 */
package com.syrino.android.databinding

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import com.syrino.android.R
import com.syrino.android.views.ui.CustomEditText

/** View binding of bug_report_fragment, written by hand (no generator here). */
class BugReportFragmentBinding private constructor(val root: View) {
    /** The included top bar. */
    class TopBarBinding(val root: FrameLayout)

    val topBarLayout = TopBarBinding(root.findViewById(R.id.top_bar_layout))
    /**
     * An id not found in the view, or a view of another type, makes bind throw here, since each
     * field is typed and non-null.
     */
    val titleEditText: CustomEditText = root.findViewById(R.id.title_edit_text)
    val descriptionEditText: CustomEditText = root.findViewById(R.id.description_edit_text)
    val userButton: Button = root.findViewById(R.id.user_button)
    val screenshotImageView: ImageView = root.findViewById(R.id.screenshot_image_view)

    companion object {
        @JvmStatic
        fun bind(view: View) = BugReportFragmentBinding(view)
    }
}
