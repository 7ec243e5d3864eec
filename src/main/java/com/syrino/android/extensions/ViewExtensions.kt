/*
 * Shortcuts for inflating, showing, sizing, spacing and constraining views, plus remote image
 * loading. Margin setters go through marginParams, which turns the view's layout params into
 * MarginLayoutParams and writes them back first.
 */
package com.syrino.android.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.DimenRes
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.syrino.android.presenters.asset.RemoteAsset
import com.syrino.android.views.utils.ViewHelper

/**
 * With attach false the parent only supplies layout params; the caller adds the view.
 */
fun ViewGroup.inflate(@LayoutRes id: Int, attach: Boolean = false): View =
    LayoutInflater.from(context).inflate(id, this, attach)

fun View.gone() {
    visibility = View.GONE
}

/**
 * Hiding uses GONE, so the view also gives up its space.
 */
fun View.visible(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

fun <T : View> T.toggleVisibilityWithAction(visible: Boolean, action: T.() -> Unit) {
    visible(visible)
    if (visible) action()
}

/**
 * Existing margin params are reused; other params are copied by width and height only; none become
 * WRAP_CONTENT both ways.
 */
private fun View.marginParams(): ViewGroup.MarginLayoutParams {
    val params = layoutParams
    val margins = when (params) {
        is ViewGroup.MarginLayoutParams -> params
        null -> ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        else -> ViewGroup.MarginLayoutParams(params)
    }
    layoutParams = margins
    return margins
}

/** Pixel margins; a side left out keeps its margin. */
fun View.setMargins(
    start: Int? = null,
    topMargin: Int? = null,
    end: Int? = null,
    bottomMargin: Int? = null,
    top: Int? = topMargin
) {
    val params = marginParams()
    // Sets both the relative and the absolute field so a parent reading either one sees the value.
    start?.let { params.marginStart = it; params.leftMargin = it }
    // top defaults to topMargin, so either name works; if both are passed, top wins.
    top?.let { params.topMargin = it }
    end?.let { params.marginEnd = it; params.rightMargin = it }
    bottomMargin?.let { params.bottomMargin = it }
    layoutParams = params
}

/** Margins from dimen resources; a side left out keeps its margin. */
fun View.setMarginsDP(
    @DimenRes left: Int = 0,
    @DimenRes top: Int = 0,
    @DimenRes right: Int = 0,
    @DimenRes bottom: Int = 0
) {
    // Id 0, the default, maps to null and so leaves that side alone; left and right become start
    // and end.
    fun px(id: Int) = if (id.isValidResourceId) getDp(id) else null
    setMargins(start = px(left), top = px(top), end = px(right), bottomMargin = px(bottom))
}

/**
 * Keeps the current height, or WRAP_CONTENT when the view has no params yet.
 */
fun View.setLayoutParamsWidth(px: Int) = ViewHelper.alterViewDimensions(this, px, layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT)

fun View.setLayoutParamsHeight(px: Int) = ViewHelper.alterViewDimensions(this, layoutParams?.width ?: ViewGroup.LayoutParams.MATCH_PARENT, px)

fun View.addRelativeLayoutRule(verb: Int, add: Boolean) {
    // Reuses RelativeLayout params, else builds them from the current size, or from MATCH_PARENT
    // by WRAP_CONTENT.
    val params = layoutParams as? RelativeLayout.LayoutParams
        ?: RelativeLayout.LayoutParams(layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    if (add) params.addRule(verb) else params.removeRule(verb)
    layoutParams = params
}

fun View.alterAllPadding(px: Int) {
    setPadding(px, px, px, px)
}

fun View.alterPadding(
    horizontal: Int = paddingLeft,
    vertical: Int = paddingTop
) {
    // Right and bottom are overwritten too: padding 8,4,16,12 with horizontal = 20 becomes
    // 20,4,20,4.
    setPadding(horizontal, vertical, horizontal, vertical)
}

fun ConstraintLayout.updateConstraints(block: (ConstraintSet) -> Unit) {
    val set = ConstraintSet()
    // Starts from the layout's current constraints, so block only states changes, and they all
    // apply together.
    set.clone(this)
    block(set)
    set.applyTo(this)
}

fun ConstraintSet.centerInParent(viewId: Int) {
    connect(viewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
    connect(viewId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
    connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
    connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
}

fun ConstraintSet.toBottomRight(viewId: Int, anchorId: Int) {
    connect(viewId, ConstraintSet.RIGHT, anchorId, ConstraintSet.RIGHT)
    connect(viewId, ConstraintSet.BOTTOM, anchorId, ConstraintSet.BOTTOM)
}

fun View.toggleShowGone(show: Boolean, set: ConstraintSet) {
    set.setVisibility(id, if (show) View.VISIBLE else View.GONE)
}

fun ImageView.load(url: String) {
    RemoteAsset.loadInto(this, url)
}
