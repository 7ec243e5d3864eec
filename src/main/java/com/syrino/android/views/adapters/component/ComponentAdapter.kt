/*
 * The view type of an item is the index of the first binder whose canBind accepts it, and
 * onCreateViewHolder and onBindViewHolder index binders with that number. So binders must be
 * registered before the list asks for view types, and some binder must accept every item. Every
 * fetch goes through fetch(), which the data-change observer, attachment to a RecyclerView and
 * binding near the end all call. The fetching flag allows one fetch at a time.
 */
package com.syrino.android.views.adapters.component

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.models.data.IndexablePageableModel
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.views.component.BaseComponent

/**
 * Rows of a pageable source, each shown through the first registered binder that can bind it. The
 * source is fetched when it is empty and, by its load strategy, as the list nears its end
 * (LOAD_NEXT); LOAD_ONCE sources are fetched only while empty.
 */
class ComponentAdapter<T> private constructor(
    private val handler: SubscriptionHandler,
    private val source: IndexablePageableModel<T>,
    context: Context
) : RecyclerView.Adapter<ComponentAdapter.ComponentViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private val binders = ArrayList<ComponentAdapterBinder<T>>()
    /**
     * When onFetched is set, it replaces the default notifyDataSetChanged after a fetch, so it
     * must notify the adapter itself.
     */
    private var onFetched: ((Int) -> Unit)? = null
    private var onError: ((CommandError) -> Unit)? = null
    /**
     * True while a fetchNext is in flight. fetch and forceRefresh both set it.
     */
    private var fetching = false

    class ComponentViewHolder(val component: BaseComponent<*, *>) : RecyclerView.ViewHolder(component.rootView)

    init {
        /**
         * A full-change notice while the source holds nothing starts a fetch.
         */
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                if (source.count == 0) fetch()
            }
        })
    }

    fun registerComponentBinder(binder: ComponentAdapterBinder<T>) {
        binders.add(binder)
    }

    fun setPostFetchEventHandlers(onFetched: (Int) -> Unit, onError: (CommandError) -> Unit) {
        this.onFetched = onFetched
        this.onError = onError
    }

    /** Drops what the source holds and loads it again. */
    fun forceRefresh(onSuccess: () -> Unit, onError: (CommandError) -> Unit) {
        source.clear()
        // The flag stops the observer, bind and attach paths from starting a second fetch during
        // the refresh. forceRefresh does not check the flag itself.
        fetching = true
        source.fetchNext(handler, {
            fetching = false
            // Unlike fetch, a successful refresh always redraws the whole list and ignores
            // onFetched.
            notifyDataSetChanged()
            onSuccess()
        }, {
            fetching = false
            onError(it)
        })
    }

    override fun getItemCount(): Int = source.count

    override fun getItemViewType(position: Int): Int {
        val item = source.getItem(position)
        // Registration order sets priority: the earliest binder that accepts the item wins.
        return binders.indexOfFirst { it.canBind(item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComponentViewHolder {
        val component = binders[viewType].createComponent()
        component.createView(inflater, parent)
        return ComponentViewHolder(component)
    }

    override fun onBindViewHolder(holder: ComponentViewHolder, position: Int) {
        binders[holder.itemViewType].populateComponent(holder.component, source.getItem(position))
        // For example, with 20 items and PREFETCH_DISTANCE 3, binding position 17, 18 or 19 under
        // LOAD_NEXT starts the next fetch.
        if (source.getLoadStrategy() == LOAD_NEXT && position >= source.count - PREFETCH_DISTANCE) fetch()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // An empty source starts loading as soon as a RecyclerView takes the adapter.
        if (source.count == 0) fetch()
    }

    private fun fetch() {
        // fetch returns early while a fetch is in flight or once the source reports no further
        // page.
        if (fetching || !source.hasNext) return
        fetching = true
        val onSuccess = { count: Int ->
            fetching = false
            onFetched?.invoke(count) ?: notifyDataSetChanged()
        }
        // The flag is cleared on failure as well, so a later bind or data change can try again.
        val onFailure = { error: CommandError ->
            fetching = false
            onError?.invoke(error)
            Unit
        }
        source.fetchNext(handler, onSuccess, onFailure)
    }

    companion object {
        const val LOAD_NEXT = 1
        const val LOAD_ONCE = 2
        private const val PREFETCH_DISTANCE = 3

        @JvmStatic
        fun <T> create(handler: SubscriptionHandler, source: IndexablePageableModel<T>, context: Context) =
            ComponentAdapter(handler, source, context)
    }
}
