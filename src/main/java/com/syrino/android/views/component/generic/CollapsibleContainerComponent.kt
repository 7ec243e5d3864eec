/*
 * Base for sections whose children live in a content area that expands and collapses. Tapping the
 * header flips model.isExpanded, runs preExpansionListener and marks the model dirty. Rendering
 * then shows the content and the next button only when expanded, and the summary only when
 * collapsed and not empty. contentContainer names the view group that holds the content.
 */
package com.syrino.android.views.component.generic

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syrino.android.R
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.generic.CollapsibleContainerModel
import com.syrino.android.models.utils.MNColor
import com.syrino.android.views.component.BaseCompositeComponent

/** A composite in a section with a header (title, summary, error mark) and a next button. */
abstract class CollapsibleContainerComponent<T : CollapsibleContainerComponent<T, M>, M : CollapsibleContainerModel>(model: M) :
    BaseCompositeComponent<T, M>(model) {

    override fun getLayoutResource() = R.layout.component_collapsible

    override fun contentContainer(): ViewGroup = rootView.findViewById(R.id.collapsible_content)

    override fun onInitializeLayout(view: View) {
        view.findViewById<View>(R.id.collapsible_header).setOnClickListener { toggleExpansion(!model.isExpanded) }
        view.findViewById<View>(R.id.collapsible_next).setOnClickListener { model.nextButtonClickListener?.run() }
        super.onInitializeLayout(view)
    }

    fun toggleExpansion(expand: Boolean) {
        model.isExpanded = expand
        // The listener runs after isExpanded is set, so it sees the new state.
        model.preExpansionListener?.run()
        model.markDirty()
    }

    override fun onRenderLayout() {
        rootView.setBackgroundColor(if (model.contrastStyle == 0) MNColor.white else MNColor.grey_1)
        rootView.findViewById<TextView>(R.id.collapsible_title).text = model.title
        rootView.findViewById<TextView>(R.id.collapsible_summary).apply {
            text = model.contentSummary
            // The summary stands in for the content, so it shows only while collapsed and only
            // when it has text.
            visible(!model.isExpanded && model.contentSummary.isNotEmpty())
        }
        rootView.findViewById<View>(R.id.collapsible_error).visible(model.hasHeaderError)
        contentContainer().visible(model.isExpanded)
        // The next button needs a listener as well, so a section without one shows no button that
        // does nothing.
        rootView.findViewById<View>(R.id.collapsible_next).visible(model.isExpanded && model.nextButtonClickListener != null)
    }
}
