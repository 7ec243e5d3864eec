/*
 * Renders generic components in MainActivity through host and checks their views. It covers the
 * recycler's empty state and height modes, the split container's column widths and dividers, and
 * the avatar bar's busy and loaded rows with presence dots. It also checks that badge clicks stop
 * once the badge is disabled. StubRule loads data from the stub server, and idleUntil waits for
 * fetches and presence updates to reach the main looper.
 */
package com.syrino.android.views

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.R
import com.syrino.android.models.component.generic.AvatarBarModel
import com.syrino.android.models.component.generic.BadgeFlowModel
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.component.generic.SplitContainerModel
import com.syrino.android.models.component.generic.TextModel
import com.syrino.android.models.data.people.MemberPresence
import com.syrino.android.models.data.shared.Avatar
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.support.StubRule
import com.syrino.android.support.host
import com.syrino.android.support.idleUntil
import com.syrino.android.support.layout
import com.syrino.android.views.component.generic.AvatarBarComponent
import com.syrino.android.views.component.generic.BadgeFlowComponent
import com.syrino.android.views.component.generic.RecyclerComponent
import com.syrino.android.views.component.generic.SplitContainerComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.ui.AvatarView
import com.syrino.android.views.ui.BadgeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    @get:Rule
    val stub = StubRule()

    /**
     * A minimal adapter whose item count the test can change. Each row is a TextView at least 50
     * pixels high that reads "row N".
     */
    private class Rows(var count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { minHeight = 50 }) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = "row $position"
        }
        override fun getItemCount() = count
    }

    @Test
    fun recyclerShowsEmptyStateOrRowsAndHonoursHeights() {
        // The fixed height of 300 is later replaced by the minimum-height and match-parent modes.
        val model = RecyclerModel().setFixedHeight(300)
        model.setEmptyStateText("Nothing here")
        val recycler = host(RecyclerComponent(model))
        val rows = Rows(0)
        // Attaching an adapter with zero rows shows the empty-state view and hides the list.
        recycler.setLayoutManager(LinearLayoutManager(recycler.rootView.context)).setAdapter(rows)
        val empty = model.emptyStateComponent.rootView
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, recycler.recycler.visibility)

        rows.count = 3
        // The change notification alone flips visibility, with no render in between, so the
        // component watches the adapter.
        rows.notifyDataSetChanged()
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.VISIBLE, recycler.recycler.visibility)
        assertEquals(300, recycler.rootView.layoutParams.height)

        // A minimum height switches the height to WRAP_CONTENT. markDirty re-renders at once,
        // since the assertions follow directly.
        model.setMinimumHeight(120).markDirty()
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, recycler.rootView.layoutParams.height)
        assertEquals(120, recycler.rootView.minimumHeight)
        model.setMatchParentHeight(true).markDirty()
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, recycler.rootView.layoutParams.height)
        // MATCH_PARENT resets the model's minimum to 0, but a minimum set on the component
        // afterwards still applies on renderLayout.
        assertEquals(0, recycler.rootView.minimumHeight)
        recycler.setMinimumHeight(90).renderLayout()
        assertEquals(90, recycler.rootView.minimumHeight)

        // An adapter given before the view exists is watched as well.
        val early = RecyclerComponent(RecyclerModel().apply { setEmptyStateText("None yet") }).setAdapter(Rows(0))
        host(early)
        assertEquals(View.VISIBLE, early.model.emptyStateComponent.rootView.visibility)
    }

    @Test
    fun splitContainerWeighsColumnsAndShowsDividersBesideFilledOnes() {
        val model = SplitContainerModel().setColumnWidth(121)
        model.showDivider = true
        val split = host(SplitContainerComponent(model))
        split.setLeftComponent(TextComponent(TextModel().setText("left")))
        split.setCenterComponent(TextComponent(TextModel().setText("center")))
        split.setRightComponent(TextComponent(TextModel().setText("right")))
        // Layout is redone on the host container so the new children get measured widths.
        layout(split.rootView.parent as View)
        fun width(id: Int) = split.rootView.findViewById<FrameLayout>(id).width
        val left = width(R.id.left_component_container)
        assertTrue(left > 0)
        // The center column should be about twice the left (within 0.05), and the right should
        // equal the left within one pixel.
        assertEquals(2.0, width(R.id.center_component_container).toDouble() / left, 0.05)
        assertEquals(left.toDouble(), width(R.id.right_component_container).toDouble(), 1.0)
        // With all three columns filled, the right divider shows.
        assertEquals(View.VISIBLE, split.rootView.findViewById<View>(R.id.right_divider).visibility)

        // Replacing the columns with a single left child hides both dividers and empties the right
        // container. The left column then takes over 1000 of the 1080 pixels.
        split.setLeftComponentOnly(TextComponent(TextModel().setText("alone")))
        layout(split.rootView.parent as View)
        assertEquals(View.GONE, split.rootView.findViewById<View>(R.id.left_divider).visibility)
        assertEquals(View.GONE, split.rootView.findViewById<View>(R.id.right_divider).visibility)
        assertEquals(0, width(R.id.center_component_container))
        assertEquals(0, split.rootView.findViewById<FrameLayout>(R.id.right_component_container).childCount)
        assertTrue(width(R.id.left_component_container) > 1000)
    }

    @Test
    fun avatarBarShowsOneSpinnerWhileBusyThenOneItemPerAvatar() {
        val presence = MemberPresence.createForNetwork()
        val model = AvatarBarModel().setShowFullName(true).setDataSource(presence)
        // The bar is marked busy before hosting, so the first render has one item of view type 0,
        // the spinner row.
        model.markBusy()
        val bar = host(AvatarBarComponent(model))
        // binding.root is the RecyclerView itself, since its adapter is read directly.
        val list = bar.binding.root
        layout(list.parent as View)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(0, list.adapter!!.getItemViewType(0))

        var loaded = false
        presence.fetchNext(stub.handler, { loaded = true }, { })
        idleUntil { loaded }
        // Calling markDirty and then markIdle after the fetch swaps the spinner row for five rows,
        // one per loaded member.
        model.markDirty().markIdle()
        layout(list.parent as View)
        assertEquals(5, list.adapter!!.itemCount)
        // Position 0 holds the first fetched member, and the row shows that member's first name.
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Ada", first.findViewById<TextView>(R.id.first_name_textview).text)

        // Online members show the presence dot.
        val avatar = first.findViewById<AvatarView>(R.id.avatar)
        presence.registerPresenceMonitoring()
        // Waits until member 1 shows online, then refreshData re-reads presence so the dot
        // appears.
        idleUntil { com.syrino.android.managers.session.Presence.isMemberOnline(1) }
        avatar.refreshData()
        assertEquals(View.VISIBLE, avatar.findViewById<View>(R.id.avatar_presence).visibility)
        val offline = AvatarView(avatar.context)
        // A fresh AvatarView tracking member 3 is expected to hide the dot.
        offline.dataModel = Avatar().apply { trackMemberPresence(3) }
        offline.refresh()
        assertEquals(View.GONE, offline.findViewById<View>(R.id.avatar_presence).visibility)
    }

    @Test
    fun badgeFlowFiresOnlyWhileEnabled() {
        val badge = BadgeModel.createSimpleBadge("Design", 0, 0)
        val flow = host(BadgeFlowComponent.create(badge))
        val clicked = ArrayList<BadgeModel?>()
        flow.setOnBadgeClickListener { clicked.add(it) }
        // The first child of badge_container is the BadgeView for the single badge.
        val view = flow.rootView.findViewById<ViewGroup>(R.id.badge_container).getChildAt(0) as BadgeView
        view.performClick()
        assertEquals(listOf(badge), clicked)
        // After the badge is disabled, a click adds nothing, so the list keeps only the first
        // badge.
        flow.model.markEnabled(false)
        view.performClick()
        assertEquals(1, clicked.size)
    }
}
