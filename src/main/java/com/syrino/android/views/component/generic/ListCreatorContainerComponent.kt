package com.syrino.android.views.component.generic

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.syrino.android.R
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.generic.ListCreatorContainerModel
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.BaseCompositeComponent

/** Items one under another and a button that asks for a new one, or the message once the list is full. */
class ListCreatorContainerComponent(model: ListCreatorContainerModel) :
    BaseCompositeComponent<ListCreatorContainerComponent, ListCreatorContainerModel>(model) {
    /** Items per entry: the model's max size counts entries of this many components. */
    var componentsPerItem = 2
    private var count = 0

    override fun getLayoutResource() = R.layout.component_list_creator

    override fun contentContainer() = rootView.findViewById<ViewGroup>(R.id.list_items)

    override fun onSetupComponents() {
        rootView.findViewById<View>(R.id.list_new).setOnClickListener { model.signalNewButtonClicked() }
    }

    fun addItem(component: BaseComponent<*, *>) {
        addComponent(component)
        count++
        renderLayout()
    }

    override fun onRenderLayout() {
        val full = model.hasMaxSize() && count / componentsPerItem >= model.maxSize
        rootView.findViewById<Button>(R.id.list_new).visible(!full)
        rootView.findViewById<TextView>(R.id.list_full).apply {
            visible(full)
            text = model.maxItemReachedText
        }
    }
}
