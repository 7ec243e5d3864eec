package com.syrino.android.views.adapters.component

import com.syrino.android.views.component.BaseComponent

/** Shows the rows it can bind, each in a component of its own. */
interface ComponentAdapterBinder<T> {
    fun canBind(data: T): Boolean

    fun createComponent(): BaseComponent<*, *>

    fun populateComponent(component: BaseComponent<*, *>, data: T)
}
