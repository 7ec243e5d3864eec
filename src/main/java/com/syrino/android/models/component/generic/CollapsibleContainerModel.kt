package com.syrino.android.models.component.generic

import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.presenters.callbacks.MNAction

/** A section that expands to show its content and collapses to a one-line summary. */
open class CollapsibleContainerModel(val title: String) : BaseComponentModel<CollapsibleContainerModel>() {
    var isExpanded = false
    var contrastStyle = 0
    var hasHeaderError = false
    var contentSummary = ""
        private set
    var preExpansionListener: MNAction? = null
        private set
    var nextButtonClickListener: MNAction? = null
        private set

    /** Runs when the section is toggled, with isExpanded already set to the new state. */
    fun setPreExpansionListener(listener: MNAction) {
        preExpansionListener = listener
    }

    fun setNextButtonClickListener(listener: MNAction) {
        nextButtonClickListener = listener
    }

    fun clearContentSummary() {
        contentSummary = ""
    }

    fun collapseAndSetContentSummary(summary: String) {
        isExpanded = false
        contentSummary = summary
        markDirty()
    }
}
