/*
 * The with... builders and setOnClickListener only record margins, padding and a click listener
 * and return the component for chaining. renderLayout later applies them to the inflated root,
 * then runs onRenderLayout and renderChildren. Calls must come in the order createView,
 * renderLayout, populateView, because render and populate do nothing before the view exists. The
 * constructor links the model back to this component.
 */
package com.syrino.android.views.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DimenRes
import androidx.annotation.LayoutRes
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.setMargins
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.presenters.callbacks.MNConsumer

/**
 * A piece of a screen: a layout inflated once (createView), laid out from the model and the
 * builders (renderLayout) and filled with the model's data (populateView).
 */
abstract class BaseComponent<T : BaseComponent<T, M>, M : BaseComponentModel<*>>(val model: M) {
    /**
     * createView sets this once and returns it on every later call instead of inflating again.
     */
    private var view: View? = null
    /**
     * Records that applyGone hid the root, so VISIBLE is restored only on a view this class hid
     * itself.
     */
    private var goneApplied = false
    /**
     * A null margin means no builder has set that side.
     */
    private var marginStart: Int? = null
    private var marginTop: Int? = null
    private var marginEnd: Int? = null
    private var marginBottom: Int? = null
    private var padding: Int? = null
    private var clickListener: MNConsumer<T>? = null

    lateinit var inflater: LayoutInflater
        private set
    var mSavedInstanceState: Bundle? = null
        private set
    /**
     * inflater is lateinit, so reading this before createView throws
     * UninitializedPropertyAccessException.
     */
    val mInflater: LayoutInflater
        get() = inflater

    /** The inflated view; null (a platform type, for null-safe callers) before createView. */
    val rootView
        get() = View::class.java.cast(view)

    var isLayoutInitialized = false
        private set

    init {
        // This runs inside the base constructor, before the subclass's properties are initialised.
        model.component = this
    }

    /**
     * The cast is unchecked and holds when T is the concrete subclass, as the type bound intends.
     */
    @Suppress("UNCHECKED_CAST")
    protected val self: T
        get() = this as T

    @LayoutRes
    abstract fun getLayoutResource(): Int

    abstract fun onInitializeLayout(view: View)

    abstract fun onRenderLayout()

    abstract fun onPopulateView()

    open fun onShowSpinner(busy: Boolean) = Unit

    /**
     * attachToRoot is false, so the caller adds the view to its parent, as
     * BaseCompositeComponent.addComponent does.
     */
    protected open fun inflateView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(getLayoutResource(), container, false)

    @JvmOverloads
    fun createView(inflater: LayoutInflater, container: ViewGroup? = null, savedInstanceState: Bundle? = null): View {
        // A repeat call ignores the new inflater, container and saved state.
        view?.let { return it }
        this.inflater = inflater
        mSavedInstanceState = savedInstanceState
        val created = inflateView(inflater, container)
        view = created
        onInitializeLayout(created)
        // The flag is set only after onInitializeLayout, so populateView called from inside it
        // does nothing.
        isLayoutInitialized = true
        return created
    }

    fun renderLayout() {
        val root = view ?: return
        // Margins are applied only when at least one side has been set.
        if (marginStart != null || marginTop != null || marginEnd != null || marginBottom != null) {
            root.setMargins(start = marginStart, top = marginTop, end = marginEnd, bottomMargin = marginBottom)
        }
        padding?.let { root.setPadding(it, it, it, it) }
        // The listener receives the component, not the view, and is attached again on each render.
        clickListener?.let { listener -> root.setOnClickListener { listener.accept(self) } }
        applyGone()
        onRenderLayout()
        renderChildren()
    }

    fun populateView() {
        if (!isLayoutInitialized) return
        onPopulateView()
        populateChildren()
    }

    /** A composite renders and populates its parts after itself. */
    internal open fun renderChildren() = Unit

    internal open fun populateChildren() = Unit

    fun renderAndPopulate() {
        renderLayout()
        populateView()
    }

    /**
     * For example, when isGone is true the root is set to GONE; once isGone is false again,
     * VISIBLE is restored. A root this class never hid keeps its visibility.
     */
    internal fun applyGone() {
        val root = view ?: return
        if (model.isGone) {
            root.visibility = View.GONE
            goneApplied = true
        } else if (goneApplied) {
            root.visibility = View.VISIBLE
            goneApplied = false
        }
    }

    internal fun showSpinner(busy: Boolean) {
        if (isLayoutInitialized) onShowSpinner(busy)
    }

    open fun requestFocus() {
        view?.requestFocus()
    }

    fun setOnClickListener(listener: MNConsumer<T>): T {
        clickListener = listener
        // If the view already exists the listener is attached at once; otherwise renderLayout
        // attaches it later.
        view?.setOnClickListener { listener.accept(self) }
        return self
    }

    fun withBottomMargin(px: Int): T {
        marginBottom = px
        return self
    }

    fun withHorizontalMargins(px: Int): T {
        marginStart = px
        marginEnd = px
        return self
    }

    fun withPaddingRes(@DimenRes id: Int): T {
        // getDp resolves the resource when the builder is called, not at render time.
        padding = getDp(id)
        return self
    }

    fun withMarginsRes(@DimenRes id: Int): T {
        val px = getDp(id)
        marginStart = px
        marginTop = px
        marginEnd = px
        marginBottom = px
        return self
    }

    fun withHorizontalMarginsRes(@DimenRes id: Int): T = withHorizontalMargins(getDp(id))

    fun withVerticalMarginRes(@DimenRes id: Int): T {
        marginTop = getDp(id)
        marginBottom = getDp(id)
        return self
    }

    fun withTopMarginRes(@DimenRes id: Int): T {
        marginTop = getDp(id)
        return self
    }

    fun withBottomMarginRes(@DimenRes id: Int): T = withBottomMargin(getDp(id))
}
