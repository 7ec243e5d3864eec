/*
 * Lays out up to three child components (left, centre and right) as columns of a ConstraintLayout,
 * with optional dividers and a card-style background. Setting a column stores the component and
 * calls renderAndPopulate. onRenderLayout styles the background, shows the dividers, and sets each
 * column's width and vertical bias from the model's weight and the stored alignment.
 * onPopulateView inflates each non-null component into its FrameLayout container. The "Only"
 * setters first empty all three columns and change the model's column width. Alignment setters
 * trigger no render, so alignments take effect at the next render or population.
 */
package com.syrino.android.views.component.generic

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.syrino.android.R
import com.syrino.android.extensions.ColorPainter
import com.syrino.android.extensions.alterAllPadding
import com.syrino.android.extensions.getDrawable
import com.syrino.android.extensions.setLayoutParamsHeight
import com.syrino.android.extensions.setMargins
import com.syrino.android.extensions.updateConstraints
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.generic.SplitContainerModel
import com.syrino.android.models.component.generic.SplitContainerModel.Style
import com.syrino.android.models.constants.ColumnWidth
import com.syrino.android.models.constants.HorizontalAlignmentStyle
import com.syrino.android.models.constants.VerticalAlignmentStyle
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.HorizontalAlignableComponent
import com.syrino.android.views.component.VerticalAlignableComponent

class SplitContainerComponent(model: SplitContainerModel) :
    BaseComponent<SplitContainerComponent, SplitContainerModel>(model),
    HorizontalAlignableComponent<SplitContainerComponent>,
    VerticalAlignableComponent<SplitContainerComponent> {
    /**
     * Alignment style value, mapped to each child's horizontal gravity in addComponentToLayout.
     */
    var horizontalAlignment: Int = 0
        private set
    /**
     * Alignment style value, mapped both to each child's vertical gravity and to every column's
     * vertical bias.
     */
    var verticalAlignment: Int = 0
        private set

    override fun getLayoutResource() = R.layout.component_split_container

    /**
     * Nothing is set up at inflation; all the work happens in render and populate.
     */
    override fun onInitializeLayout(view: View) = Unit

    override fun onRenderLayout() {
        // style picks a rounded drawable for CARD_TOP_ONLY and CARD. Any other value uses a flat
        // color, or clears the background so a previous one does not persist.
        when (model.style) {
            Style.CARD_TOP_ONLY -> {
                val cornerDrawable = R.drawable.rounded_top_rectangle_4dp_fill.getDrawable()
                model.backgroundColor?.let { ColorPainter.paintColor(cornerDrawable, it) }
                rootView.background = cornerDrawable
            }
            Style.CARD -> {
                val cornerDrawable = R.drawable.rounded_rectangle_4dp_fill.getDrawable()
                model.backgroundColor?.let { ColorPainter.paintColor(cornerDrawable, it) }
                rootView.background = cornerDrawable
            }
            else -> {
                if (model.hasBackgroundColor()) rootView.setBackgroundColor(model.backgroundColor!!)
                else rootView.background = null
            }
        }

        // The same margin is used for the top and bottom of both dividers.
        val dividerVerticalMargin = model.dividerVerticalMargin

        rootView.findViewById<View>(R.id.left_divider).apply {
            // The left divider needs a centre component and the right divider needs a right
            // component. For example, left and centre set, right null and showDivider true shows
            // only the left divider.
            visible(model.showDivider && centerComponent != null)
            setMargins(
                topMargin = dividerVerticalMargin,
                bottomMargin = dividerVerticalMargin,
            )
        }

        rootView.findViewById<View>(R.id.right_divider).apply {
            visible(model.showDivider && rightComponent != null)
            setMargins(
                topMargin = dividerVerticalMargin,
                bottomMargin = dividerVerticalMargin,
            )
        }
        rootView.setLayoutParamsHeight(model.height)

        // All three columns are constrained in one updateConstraints block, each with the weight
        // that ColumnWidth derives from the model's setting for that column.
        getConstraintLayout().updateConstraints {
            applyColumnConstraints(it, rootView.findViewById(R.id.left_component_container), ColumnWidth.getLeftWeight(model.weight))
            applyColumnConstraints(it, rootView.findViewById(R.id.center_component_container), ColumnWidth.getCenterWeight(model.weight))
            applyColumnConstraints(it, rootView.findViewById(R.id.right_component_container), ColumnWidth.getRightWeight(model.weight))
        }


        val rightContainer = rootView.findViewById<FrameLayout>(R.id.right_component_container)
        // The right column can carry its own colour. Its drawable is rounded on the right for CARD
        // and on the top-right for CARD_TOP_ONLY, with a flat colour for other styles.
        if (model.hasCustomRightComponentBgColor()) {
            when (model.style) {
                Style.CARD_TOP_ONLY -> {
                    val cornerDrawable = R.drawable.rounded_top_right_rectangle_4dp_fill.getDrawable()
                    ColorPainter.paintColor(cornerDrawable, model.customRightComponentBgColor)
                    rightContainer.background = cornerDrawable
                }
                Style.CARD -> {
                    val cornerDrawable = R.drawable.rounded_right_rectangle_4dp_fill.getDrawable()
                    ColorPainter.paintColor(cornerDrawable, model.customRightComponentBgColor)
                    rightContainer.background = cornerDrawable
                }
                else -> {
                    rightContainer.background = null
                    rightContainer.setBackgroundColor(model.customRightComponentBgColor)
                }
            }
        } else {
            // Without a custom colour the right column's background is cleared, so an earlier
            // colour does not remain.
            rightContainer.background = null
        }
    }


    /**
     * Each non-null column is added to its container; a null column is skipped, and its container
     * keeps whatever it already holds.
     */
    override fun onPopulateView() {
        leftComponent?.let {
            val container = rootView.findViewById<FrameLayout>(R.id.left_component_container)
            addComponentToLayout(container, it)
        }

        centerComponent?.let {
            val container = rootView.findViewById<FrameLayout>(R.id.center_component_container)
            addComponentToLayout(container, it)
        }

        rightComponent?.let {
            val container = rootView.findViewById<FrameLayout>(R.id.right_component_container)
            addComponentToLayout(container, it)
        }
    }

    /**
     * Only stored; the new value applies at the next render or population.
     */
    override fun setVerticalAlignment(alignment: Int): SplitContainerComponent {
        verticalAlignment = alignment
        return this
    }

    override fun setHorizontalAlignment(alignment: Int): SplitContainerComponent {
        horizontalAlignment = alignment
        return this
    }

    // left
    var leftComponent: BaseComponent<*, *>? = null
        private set
    /**
     * Only the left column changes; the centre and right components and the model's column width
     * are kept.
     */
    fun setLeftComponent(leftComponent: BaseComponent<*, *>): SplitContainerComponent {
        this.leftComponent = leftComponent
        renderAndPopulate()
        return this
    }

    /**
     * Clears the other two columns and their views before rendering, so their old components are
     * neither re-added nor left on screen.
     */
    fun setLeftComponentOnly(leftComponent: BaseComponent<*, *>): SplitContainerComponent {
        clearComponentAndViews()
        this.leftComponent = leftComponent
        model.setColumnWidth(ColumnWidth.LEFT_ONLY)
        renderAndPopulate()
        return this
    }

    // Center
    var centerComponent: BaseComponent<*, *>? = null
        private set
    /**
     * Accepts null, which leaves all three columns empty while the model still switches to
     * CENTER_ONLY.
     */
    fun setCenterComponentOnly(centerComponent: BaseComponent<*, *>?): SplitContainerComponent {
        clearComponentAndViews()
        this.centerComponent = centerComponent
        model.setColumnWidth(ColumnWidth.CENTER_ONLY)
        renderAndPopulate()
        return this
    }
    /**
     * Null drops the reference and hides the left divider at the next render; the views already in
     * the centre container are not removed here.
     */
    fun setCenterComponent(centerComponent: BaseComponent<*, *>?): SplitContainerComponent {
        this.centerComponent = centerComponent
        renderAndPopulate()
        return this
    }


    // Right
    var rightComponent: BaseComponent<*, *>? = null
        private set
    /**
     * Null hides the right divider at the next render.
     */
    fun setRightComponent(rightComponent: BaseComponent<*, *>?): SplitContainerComponent {
        this.rightComponent = rightComponent
        renderAndPopulate()
        return this
    }

    /**
     * The ?. calls let this run before the view exists, in which case only the references are
     * cleared.
     */
    fun clearComponentAndViews() {
        rootView?.findViewById<FrameLayout>(R.id.left_component_container)?.removeAllViews()
        rootView?.findViewById<FrameLayout>(R.id.center_component_container)?.removeAllViews()
        rootView?.findViewById<FrameLayout>(R.id.right_component_container)?.removeAllViews()
        leftComponent = null
        centerComponent = null
        rightComponent = null
    }

    /**
     * Requires the layout root to be a ConstraintLayout; otherwise the cast throws
     * ClassCastException.
     */
    private fun getConstraintLayout(): ConstraintLayout {
        return rootView as ConstraintLayout
    }

    private fun addComponentToLayout(
        container: FrameLayout,
        component: BaseComponent<*, *>
    ) {
        // The child is inflated with the container as its parent and with this component's saved
        // state.
        val view = component.createView(mInflater, container, mSavedInstanceState)

        // Android rejects adding a view that already has a parent, so the view is detached first,
        // for example when an earlier populated component is populated again.
        if (view.parent != null) {
            (view.parent as ViewGroup).removeView(view)
        }

        // The child fills the column width and wraps its height. It is placed by the vertical and
        // horizontal gravities, combined with a bitwise or.
        val params = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT,
            VerticalAlignmentStyle.mapStyleToGravity(verticalAlignment)
                or HorizontalAlignmentStyle.mapStyleToGravity(horizontalAlignment))

        container.addView(view, params)
        // Padding goes on the container, so it surrounds the child inside the column.
        container.alterAllPadding(model.internalPadding)
        // The child is rendered and populated only after it is attached to the container.
        component.renderAndPopulate()
    }

    private fun applyColumnConstraints(
        constraintSet: ConstraintSet,
        container: FrameLayout,
        columnWidth: Int
    ) {
        // WRAP_CONTENT marks a column sized by its content; any other value is treated as a
        // weight.
        if (columnWidth == WRAP_CONTENT) {
            constraintSet.constrainWidth(container.id, WRAP_CONTENT)
        }
        else {
            // Width 0 is match-constraint, so the column's share of the width follows its
            // horizontal weight. For example, weights of 1, 2 and 1 give the centre column half of
            // the shared width.
            constraintSet.constrainWidth(container.id, 0)
            constraintSet.setHorizontalWeight(container.id, columnWidth.toFloat())
        }
        // Every column gets the same vertical bias, taken from verticalAlignment.
        constraintSet.setVerticalBias(container.id, VerticalAlignmentStyle.mapStyleToBias(verticalAlignment))
    }
}
