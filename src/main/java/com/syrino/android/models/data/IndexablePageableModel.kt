package com.syrino.android.models.data

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.utils.SubscriptionHandler

/**
 * A list that loads from the server page by page. The callbacks get the number of items a fetch
 * added.
 */
interface IndexablePageableModel<T> : Iterable<T> {
    val hasNext: Boolean
    val hasPrevious: Boolean
    val count: Int

    fun clear()

    fun fetchPrevious(handler: SubscriptionHandler, onSuccess: MNConsumer<Int>, onError: MNConsumer<CommandError>)

    fun fetchNext(handler: SubscriptionHandler, onSuccess: MNConsumer<Int>, onError: MNConsumer<CommandError>)

    fun getItem(index: Int): T

    fun getLoadStrategy(): Int
}
