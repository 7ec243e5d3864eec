package com.syrino.android.models.component

import com.syrino.android.views.component.BaseComponent

/**
 * State of one component. markDirty re-renders the component that shows this model; busy and gone
 * changes reach it at once.
 */
abstract class BaseComponentModel<T : BaseComponentModel<T>> {
    internal var component: BaseComponent<*, *>? = null

    var isEnabled: Boolean = true
        private set
    var isGone: Boolean = false
        private set
    private var busy = false

    @Suppress("UNCHECKED_CAST")
    protected val self: T
        get() = this as T

    fun isBusy(): Boolean = busy

    fun markDirty(): T {
        component?.renderAndPopulate()
        return self
    }

    fun markDirty(changed: Boolean): T = if (changed) markDirty() else self

    fun markEnabled(enabled: Boolean): T {
        isEnabled = enabled
        return self
    }

    fun toggleGone(gone: Boolean): T {
        isGone = gone
        component?.applyGone()
        return self
    }

    fun gone(): T = toggleGone(true)

    fun markBusy(): T = toggleBusy(true)

    fun markIdle(): T = toggleBusy(false)

    private fun toggleBusy(busy: Boolean): T {
        val changed = this.busy != busy
        this.busy = busy
        if (changed) component?.showSpinner(busy)
        return self
    }

    /** Sets the view's visibility directly, outside the gone state; notify re-renders. */
    fun setVisibilityFlag(visibility: Int, notify: Boolean) {
        component?.rootView?.visibility = visibility
        if (notify) markDirty()
    }
}
