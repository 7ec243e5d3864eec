/*
 * Hosts a screen built from components in three sections: header, body and footer. Each section
 * keeps its own list of added components, and onCreateView re-attaches all of them into the
 * matching containers of the inflated layout. Components can therefore be added before a view
 * exists and still appear after the view is rebuilt. add and addTitleComponent always record a
 * component, but attach it at once only while a root view exists. onSetupComponents runs from
 * onCreateView after that re-attach, guarded by isSetUp, and fragmentModel is built in onCreate
 * through the overridable onCreateFragmentModel.
 */
package com.syrino.android.views.fragments.component

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.syrino.android.R
import com.syrino.android.models.FragmentModel
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog
import com.syrino.android.views.fragments.MBFragment
import java.io.Serializable

/**
 * A screen made of components: a header, a scrolling body and a footer. Components added before
 * the view exists are shown when it is created; onSetupComponents runs once, when the first view is
 * there, and a rebuilt view shows the same components.
 */
open class FullComponentFragment : MBFragment() {
    /**
     * These lists outlive the view and are what every new view is rebuilt from.
     */
    private val header = ArrayList<BaseComponent<*, *>>()
    private val body = ArrayList<BaseComponent<*, *>>()
    private val footer = ArrayList<BaseComponent<*, *>>()
    /**
     * Set only between onCreateView and onDestroyView. While it is null, adds are recorded but not
     * attached.
     */
    private var root: View? = null
    /**
     * Remembered so that a colour set before the view exists, or before a rebuild, is applied in
     * onCreateView.
     */
    private var backgroundColor: Int? = null
    /**
     * Survives view rebuilds, so the subclass's setup does not add its components again when the
     * view is recreated.
     */
    private var isSetUp = false

    var fragmentModel: FragmentModel? = null
        private set

    private var titleComponent: TitleComponent? = null

    /** Shown in the title bar. */
    var title: String = ""
        set(value) {
            field = value
            // Updates the bar right away once a title component is registered. Before that,
            // addTitleComponent applies the stored value.
            titleComponent?.model?.setTitle(value)?.markDirty()
        }

    open fun onCreateFragmentModel(): FragmentModel = FragmentModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentModel = onCreateFragmentModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_full_component, container, false)
        root = view
        backgroundColor?.let { view.setBackgroundColor(it) }
        // Runs before onSetupComponents, and root is already set, so components added during setup
        // are attached once, through add, and not again by this loop.
        listOf(header to R.id.header_container, body to R.id.body_container, footer to R.id.footer_container).forEach { (components, id) ->
            components.forEach { attach(it, view.findViewById(id), -1) }
        }
        if (!isSetUp) {
            isSetUp = true
            onSetupComponents()
        }
        return view
    }

    override fun onDestroyView() {
        root = null
        super.onDestroyView()
    }

    open fun onSetupComponents() = Unit

    /** The intent the activity was started again with while this screen showed. */
    open fun onUpdateFragmentView(intent: Intent?) = Unit

    open fun onFragmentResult(requestId: String, result: Serializable?) = Unit

    /**
     * Direction -1 asks whether the body can still scroll toward its top. There is no view, the
     * answer is false.
     */
    open fun canScrollUp(): Boolean = root?.findViewById<View>(R.id.body_scroll)?.canScrollVertically(-1) ?: false

    open fun canScrollDown(): Boolean = root?.findViewById<View>(R.id.body_scroll)?.canScrollVertically(1) ?: false

    fun addHeaderComponent(component: BaseComponent<*, *>) = add(header, R.id.header_container, component)

    fun addBodyComponent(component: BaseComponent<*, *>) = add(body, R.id.body_container, component)

    fun addFooterComponent(component: BaseComponent<*, *>) = add(footer, R.id.footer_container, component)

    /**
     * Only the body has a remove method. The view is detached only while a root exists, and the
     * component always leaves the list, so later rebuilds skip it.
     */
    fun removeBodyComponent(component: BaseComponent<*, *>) {
        body.remove(component)
        root?.findViewById<LinearLayout>(R.id.body_container)?.removeView(component.rootView)
    }

    /** The title bar goes above the other header components. */
    internal fun addTitleComponent(component: TitleComponent) {
        // Registering the same component again is ignored, so the title bar is never inserted
        // twice.
        if (component in header) return
        titleComponent = component
        // A blank title leaves whatever the component's model already holds.
        if (title.isNotBlank()) component.model.setTitle(title)
        // Position 0 in the list keeps the title bar first when the view is rebuilt, and position
        // 0 in the container puts it first now.
        header.add(0, component)
        root?.let { attach(component, it.findViewById(R.id.header_container), 0) }
    }

    private fun add(list: MutableList<BaseComponent<*, *>>, containerId: Int, component: BaseComponent<*, *>) {
        // Repeated adds of the same component are ignored, so each component appears once per
        // section.
        if (component in list) return
        list.add(component)
        root?.let { attach(component, it.findViewById(containerId), -1) }
    }

    private fun attach(component: BaseComponent<*, *>, container: LinearLayout, index: Int) {
        val view = component.createView(layoutInflater, container)
        (view.parent as? ViewGroup)?.removeView(view)
        // Index -1 appends at the end. Index 0 is used only for the title bar.
        container.addView(view, index)
        // Runs on every attach, including rebuilds, so a recreated view is filled again from its
        // component's model.
        component.renderAndPopulate()
    }

    fun setBackgroundColor(color: Int) {
        backgroundColor = color
        root?.setBackgroundColor(color)
    }

    fun scrollToView(view: View) {
        val scroll = root?.findViewById<NestedScrollView>(R.id.body_scroll) ?: return
        val rect = Rect()
        view.getDrawingRect(rect)
        // getDrawingRect gives the view's bounds in its own coordinates, and offsetting maps them
        // into the scroll view's. For example, a view 40px down inside a child that sits 300px
        // down gives rect.top 340, which is the scroll target.
        scroll.offsetDescendantRectToMyCoords(view, rect)
        scroll.scrollTo(0, rect.top)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getArgumentSafe(key: String, default: T): T = (arguments?.get(key) as? T) ?: default

    fun removeArgumentSafe(key: String) {
        arguments?.remove(key)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The super call runs first, and the result is then passed on to the
        // FullScreenContainerDialog instance.
        super.onActivityResult(requestCode, resultCode, data)
        // Results of activities started here go to the activity-level host's handler.
        FullScreenContainerDialog.getInstance().onActivityResult(requestCode, resultCode, data)
    }
}
