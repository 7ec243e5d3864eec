/*
 * Wraps a RecyclerView inside a SwipeRefreshLayout, and shows an empty-state view from the model
 * in its place when the adapter has no items. The adapter, layout manager, decoration and scroll
 * listener can be set before or after the view exists. The setters store them in fields,
 * onInitializeLayout attaches the stored values once the layout is inflated, and later setters
 * apply them directly whenever isLayoutInitialized is true. A single adapter observer tracks
 * emptiness and toggles the two children of swipe_body. The empty-state component is inserted as
 * child 1 whenever the model flags a new one, and it is rendered and populated along with this
 * component.
 */
package com.syrino.android.views.component.generic

import android.view.View
import android.view.View.GONE
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ItemDecoration
import androidx.recyclerview.widget.RecyclerView.LayoutManager
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.syrino.android.R
import com.syrino.android.extensions.addRelativeLayoutRule
import com.syrino.android.extensions.gone
import com.syrino.android.extensions.isNotNull
import com.syrino.android.extensions.isNull
import com.syrino.android.extensions.setMarginsDP
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.constants.VerticalAlignmentStyle
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.MNRecyclerView
import com.syrino.android.views.utils.AnimationHelper
import com.syrino.android.views.utils.ViewHelper
import kotlinx.android.synthetic.main.component_recycler.view.*

/**
 * Base component for recycler view
 */
open class RecyclerComponent(
    model: RecyclerModel
): BaseComponent<RecyclerComponent, RecyclerModel>(model) {

    // Held here so a value set before the layout is inflated can still be attached in
    // onInitializeLayout.
    private var adapter: Adapter<out ViewHolder>? = null
    private var layoutManager: LayoutManager? = null
    private var itemDecoration: ItemDecoration? = null
    // Never registered on the recycler by onInitializeLayout; a forwarding listener calls it
    // instead, so replacing this field changes scroll callbacks without re-registering.
    private var scrollListener: RecyclerView.OnScrollListener? = null

    // One observer, registered with the stored adapter once the view exists; it reads
    // recycler.adapter at callback time.
    private val emptyStateObserver = object : RecyclerView.AdapterDataObserver() {
        // Only whole-set changes such as notifyDataSetChanged reach this callback, because range
        // notifications go to observer methods that are not overridden here. With no adapter, null
        // == 0 is false, so the list counts as not empty.
        override fun onChanged() {
            updateEmptyVisibility(
                recycler.adapter?.itemCount == 0
            )
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.component_recycler
    }

    override fun onInitializeLayout(view: View) {
        // The refresh callback receives this component, not the SwipeRefreshLayout.
        getSwipeLayout().setOnRefreshListener {
            model.onRefreshListener?.accept(this)
        }

        recycler.adapter = adapter
        recycler.layoutManager = layoutManager
        // Registering does not fire onChanged, so the first empty check comes from the
        // notifyDataSetChanged call in onRenderLayout.
        adapter?.registerAdapterDataObserver(emptyStateObserver)

        // Clearing first leaves exactly one forwarding listener, even if the layout is initialized
        // more than once.
        recycler.clearOnScrollListeners()
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollListener?.onScrolled(recyclerView, dx, dy)
            }
        })

        itemDecoration?.let {
            recycler.addItemDecoration(it)
        }

        refreshEmptyState()
    }

    // Runs only when the model flags a new empty state, and resets the flag first, so the swap
    // happens once per change. Child 1 of swipe_body is the empty-state slot and child 0 is the
    // recycler. Removing the old child 1 keeps at most one empty view there.
    private fun refreshEmptyState() {
        if (model.newEmptyStateHasBeenSet) {
            model.newEmptyStateHasBeenSet = false
            if (getSwipeLayout().swipe_body.getChildAt(1).isNotNull()) {
                getSwipeLayout().swipe_body.removeViewAt(1)
            }
            // The empty view is inflated with this component's inflater before it is added, so its
            // rootView exists when onRenderLayout styles it.
            model.emptyStateComponent.createView(inflater)
            getSwipeLayout().swipe_body.addView(model.emptyStateComponent.rootView, 1)
            model.emptyStateComponent.model.setVisibilityFlag(GONE, false)
        }
    }

    override fun onRenderLayout() {

        // Without a minimum height, 0 is written so that an earlier minimum does not persist.
        if (model.hasMinimumHeight()) {
            rootView.minimumHeight = model.getMinimumHeight()!!
        } else {
            rootView.minimumHeight = 0
        }

        // Match-parent wins over a fixed height. For example, matchParent false with a fixed
        // height of 300 gives 300, and neither setting gives WRAP_CONTENT; the width is always
        // MATCH_PARENT.
        val viewHeight = when {
            model.getMatchParentHeight() -> MATCH_PARENT
            model.hasFixedHeight() -> model.getFixedHeight()!!
            else -> WRAP_CONTENT
        }

        ViewHelper.alterViewDimensions(
            view = rootView,
            width = MATCH_PARENT,
            height = viewHeight
        )

        // Besides rebinding rows, this triggers emptyStateObserver, which re-evaluates empty
        // visibility.
        adapter?.notifyDataSetChanged()

        getSwipeLayout().isEnabled = model.isSwipeToRefreshEnabled
        // Runs after notifyDataSetChanged, so the observer evaluated the previous child 1, not a
        // view inserted by this call.
        refreshEmptyState()

        // Relies on the empty component's rootView already existing, which refreshEmptyState or an
        // earlier pass provides.
        model.emptyStateComponent.rootView.setMarginsDP(
            left = R.dimen.pixel_20dp,
            right = R.dimen.pixel_20dp
        )

        model.emptyStateComponent.rootView.addRelativeLayoutRule(
            VerticalAlignmentStyle.mapStyleToRelativeLayout(model.emptyStateComponentAlignment),
            true
        )

        // Rendered only after its margins and alignment rule have been set.
        model.emptyStateComponent.renderLayout()
    }

    // refreshEmptyState also runs here, so an empty component set between renders is swapped in
    // before it is populated.
    override fun onPopulateView() {
        refreshEmptyState()
        model.emptyStateComponent.populateView()
    }

    fun getAdapter(): Adapter<out ViewHolder>? {
        return adapter
    }

    /**
     * Sets the provided adapter
     * to this recycler
     * @param adapter
     * @return self
     */
    fun setAdapter(adapter: Adapter<out ViewHolder>): RecyclerComponent {
        // A replaced adapter no longer calls back.
        if (isLayoutInitialized) this.adapter?.unregisterAdapterDataObserver(emptyStateObserver)
        this.adapter = adapter

        // Before the layout exists the adapter is only stored; onInitializeLayout attaches and
        // registers it later.
        if (isLayoutInitialized) {
            adapter.registerAdapterDataObserver(emptyStateObserver)

            // Registering does not trigger onChanged, so visibility is set directly from the
            // current item count.
            updateEmptyVisibility(adapter.itemCount == 0)
            recycler.adapter = adapter
        }

        return this
    }

    /**
     * Sets the provided layout manager
     * to this recycler
     * @param layoutManager
     * @return self
     */
    fun setLayoutManager(layoutManager: LayoutManager): RecyclerComponent {
        // Follows the same deferral as setAdapter: stored now, and applied by onInitializeLayout
        // if the view does not exist yet.
        this.layoutManager = layoutManager

        if (isLayoutInitialized) {
            recycler.layoutManager = layoutManager
        }

        return this
    }

    /**
     * Sets the provided scroll listener
     * to this recycler
     * @param listener
     * @return self
     */
    fun setScrollListener(listener: RecyclerView.OnScrollListener): RecyclerComponent {
        this.scrollListener = listener

        if (isLayoutInitialized) {
            // Once the layout exists, the forwarding listener from onInitializeLayout is removed
            // and this listener is registered directly.
            recycler.clearOnScrollListeners()
            recycler.addOnScrollListener(listener)
        }

        return this
    }

    /**
     * Adds the provided item decoration
     * to this recycler
     * @param itemDecoration
     * @return self
     */
    fun addItemDecoration(itemDecoration: ItemDecoration): RecyclerComponent {
        // Keeps at most one decoration, because every existing one is removed before the new one
        // is stored and added.
        clearItemDecoration()
        this.itemDecoration = itemDecoration

        if (isLayoutInitialized) {
            recycler.addItemDecoration(itemDecoration)
        }

        return this
    }

    /**
     * Clears any item decorations
     * from this recycler
     * @return self
     */
    fun clearItemDecoration(): RecyclerComponent {
        if (isLayoutInitialized) {
            // Removes index 0 repeatedly until none remain, including decorations added outside
            // this class.
            while (recycler.itemDecorationCount > 0) {
                recycler.removeItemDecorationAt(0)
            }

            this.itemDecoration = null
        }

        return this
    }

    fun applySunkEdges(animateSecond: Boolean = false, animateEnd: Boolean = false) {
        // Returns without effect when there is no adapter or no view yet.
        if (adapter.isNull() || !isLayoutInitialized) {
            return
        }

        AnimationHelper.sinkingEdges(recycler, animateSecond, animateEnd)

        // The second call is posted to the recycler's message queue, so it runs on a later
        // UI-thread pass after the immediate call above.
        recycler.post {
            AnimationHelper.applySunkEdges(recycler, animateSecond, animateEnd)
        }
    }

    // Stores the value in the model for the next render and also sets it on the root view right
    // away, which needs the view to exist.
    open fun setMinimumHeight(minimumHeight: Int): RecyclerComponent {
        model.setMinimumHeight(minimumHeight)
        getSwipeLayout().minimumHeight = minimumHeight
        return this
    }

    fun enableInterceptTouchEvent(enable: Boolean): RecyclerComponent {
        // The flag is inverted: true lets parent views intercept the recycler's touch events, and
        // false asks them not to.
        recycler.requestDisallowInterceptTouchEvent(!enable)
        return this
    }

    // Ignored before the layout exists.
    fun setIsRefreshing(isRefreshing: Boolean): RecyclerComponent {
        if (isLayoutInitialized) {
            getSwipeLayout().isRefreshing = isRefreshing
        }
        return this
    }

    fun isRefreshing(): Boolean {
        // Short-circuits so that the root view is never read before initialization.
        return isLayoutInitialized && getSwipeLayout().isRefreshing
    }

    // Looked up through swipe_body on every access, so it requires the inflated layout.
    val recycler: MNRecyclerView
        get() = getSwipeLayout().swipe_body.recyclerView

    // Requires the layout root to be a SwipeRefreshLayout; any other root throws
    // ClassCastException.
    private fun getSwipeLayout(): SwipeRefreshLayout {
        return rootView as SwipeRefreshLayout
    }

    private fun updateEmptyVisibility(isEmpty: Boolean) {
        val recyclerView = getSwipeLayout().swipe_body.getChildAt(0)
        val emptyView = getSwipeLayout().swipe_body.getChildAt(1)
        when {
            // Without an empty view the recycler is shown, whatever isEmpty says.
            emptyView.isNull() -> {
                recyclerView.visible(true)
            }
            isEmpty -> {
                emptyView.visible(true)
                recyclerView.gone()
            }
            else -> {
                emptyView.gone()
                recyclerView.visible(true)
            }
        }
    }
}
