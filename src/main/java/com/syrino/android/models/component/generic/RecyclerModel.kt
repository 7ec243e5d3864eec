/*
 * Holds layout and empty-state settings for a recycler component: one height mode,
 * swipe-to-refresh with its listener, and a component shown when there are no items. The three
 * height modes are fixed, minimum and match-parent. Their setters keep them exclusive, with each
 * one clearing the others, so at most one is active after any call. The empty state is always held
 * as a component. The text setters build centered text inside a container and hand it to
 * setEmptyStateComponent, which also sets newEmptyStateHasBeenSet.
 */
package com.syrino.android.models.component.generic

import androidx.annotation.StringRes
import com.syrino.android.R
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.isNotNull
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.constants.HorizontalAlignmentStyle
import com.syrino.android.models.constants.VerticalAlignmentStyle
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.generic.ContainerComponent
import com.syrino.android.views.component.generic.RecyclerComponent
import com.syrino.android.views.component.generic.TextComponent

class RecyclerModel : BaseComponentModel<RecyclerModel>() {
    private var fixedHeight : Int? = null
    fun hasFixedHeight() : Boolean = fixedHeight.isNotNull()
    private var minimumHeight : Int? = null
    fun hasMinimumHeight() : Boolean = minimumHeight.isNotNull()
    private var matchParentHeight = false

    var onRefreshListener: MNConsumer<RecyclerComponent>? = null
    var emptyStateComponentAlignment: Int = VerticalAlignmentStyle.CENTER
    private set
    var isSwipeToRefreshEnabled = true

    var newEmptyStateHasBeenSet = true

    @Deprecated("Now piped by default into emptyStateComponent and NOT set to this deprecated member variable.")
    var emptyStateText = ""
    private set

    /**
     * Defaults to an empty ContainerComponent, so the field is never null before an empty state is
     * set.
     */
    var emptyStateComponent : BaseComponent<*, *> = ContainerComponent(ContainerModel())
    private set

    /**
     * Setting a fixed height drops any minimum height and the match-parent flag. For example,
     * setMinimumHeight(200) followed by setFixedHeight(300) leaves only the fixed height of 300.
     */
    fun setFixedHeight(fixedHeight: Int): RecyclerModel {
        this.fixedHeight = fixedHeight
        clearMinimumHeight()
        matchParentHeight = false
        return this
    }

    fun clearFixedHeight(): RecyclerModel {
        this.fixedHeight = null
        return this
    }

    fun setMinimumHeight(minimumHeight: Int): RecyclerModel {
        this.minimumHeight = minimumHeight
        matchParentHeight = false
        clearFixedHeight()
        return this
    }

    fun clearMinimumHeight(): RecyclerModel {
        this.minimumHeight = null
        return this
    }

    /**
     * Passing false only turns the flag off and leaves any fixed or minimum height untouched.
     * Passing true clears both of them.
     */
    fun setMatchParentHeight(match: Boolean): RecyclerModel {
        matchParentHeight = match
        if(match){
            clearFixedHeight()
            clearMinimumHeight()
        }
        return this
    }

    fun setEmptyStateText(emptyStateText: String){
        newEmptyStateHasBeenSet = true

        // The text is centered horizontally inside a full-width holder, and its horizontal and
        // bottom margins come from dimension resources.
        val emptyStateHolder = ContainerComponent(ContainerModel().setWhiteAlpha15Color())
                .setStyle(0)
                .withPaddingRes(R.dimen.pixel_15dp)
                .setAsFullWidth()

        val textForInflate = TextComponent(TextModel().setText(emptyStateText))
                .setHorizontalAlignment(HorizontalAlignmentStyle.CENTER)
                .withHorizontalMargins(getDp(R.dimen.pixel_50dp))
                .withBottomMargin(getDp(R.dimen.pixel_10dp))
                .setStyle(3145728)

        emptyStateHolder.addChild(textForInflate)
        setEmptyStateComponent(emptyStateHolder)
    }

    fun setEmptyStateComponent(newComponent : BaseComponent<*, *>){
        newEmptyStateHasBeenSet = true
        emptyStateComponent = newComponent
    }

    fun alignEmptyStateComponentToParentTop() {
        emptyStateComponentAlignment = VerticalAlignmentStyle.TOP
    }

    fun alignEmptyStateComponentToParentCenter() {
        emptyStateComponentAlignment = VerticalAlignmentStyle.CENTER
    }

    fun alignEmptyStateComponentToParentBottom() {
        emptyStateComponentAlignment = VerticalAlignmentStyle.BOTTOM
    }

    fun getMatchParentHeight() : Boolean = matchParentHeight

    fun getFixedHeight() = fixedHeight

    fun getMinimumHeight() = minimumHeight

    /**
     * Resolves the string resource and routes it through the String overload. That overload
     * returns nothing, so only this one can be chained.
     */
    fun setEmptyStateText(@StringRes stringResId: Int): RecyclerModel {
        setEmptyStateText(getStringTemplate(stringResId))
        return this
    }
}
