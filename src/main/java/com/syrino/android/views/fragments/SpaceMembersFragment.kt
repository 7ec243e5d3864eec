/*
 * Lists members as avatar rows in a full-height recycler under a title bar. The data comes from
 * MemberPresence.createForNetwork, handed to a ComponentAdapter with a single binder that accepts
 * every item. After each fetch all rows are refreshed, and a failed fetch shows an error. A tap
 * closes this screen first and then opens a conversation or a profile, as the "startsConversation"
 * flag that newInstance stores decides.
 */
package com.syrino.android.views.fragments

import androidx.recyclerview.widget.LinearLayoutManager
import com.syrino.android.models.component.generic.LinkModel
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.people.MemberPresence
import com.syrino.android.models.data.shared.AvatarMember
import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.adapters.component.ComponentAdapter
import com.syrino.android.views.adapters.component.ComponentAdapterBinder
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.generic.LinkComponent
import com.syrino.android.views.component.generic.RecyclerComponent
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.fragments.chat.BaseConversationDetailFragment
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.fragments.profile.ProfileFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.utils.DialogUtil

/**
 * The members of a space. Choosing one starts (or opens) the conversation with them when the
 * picker is for chatting, or opens their profile otherwise.
 */
@PopupNavigation
class SpaceMembersFragment : FullComponentFragment() {
    /**
     * Match-parent height lets the list fill the body.
     */
    private val recycler = RecyclerComponent(RecyclerModel().setMatchParentHeight(true))

    override fun onSetupComponents() {
        TitleComponent(TitleModel.createFor(this)).attachToFragment(this)
        val members = MemberPresence.createForNetwork()
        val adapter = ComponentAdapter.create(this, members, requireContext())
        adapter.registerComponentBinder(object : ComponentAdapterBinder<AvatarMember> {
            // Accepts every item, so this binder draws all the rows.
            override fun canBind(data: AvatarMember) = true

            // Starts from a bare model; populateComponent fills it for each item bound.
            override fun createComponent() = LinkComponent(LinkModel())

            override fun populateComponent(component: BaseComponent<*, *>, data: AvatarMember) {
                val row = component as LinkComponent
                val member = data.memberData
                // The title is the first and last name joined by one space, so an empty last name
                // leaves a trailing space.
                row.model.setLeftAvatarUrl(member.avatarUrl).setTitle("${member.firstName} ${member.lastName}")
                // A tap reports the data item bound in this pass.
                row.setOnClickListener { onMemberChosen(data) }
                row.model.markDirty()
            }
        })
        // The first handler refreshes all rows after a fetch; the second shows the fetch error.
        adapter.setPostFetchEventHandlers({ adapter.notifyDataSetChanged() }, { DialogUtil.showError(it) })
        recycler.setLayoutManager(LinearLayoutManager(requireContext())).setAdapter(adapter)
        addBodyComponent(recycler)
    }

    private fun onMemberChosen(member: AvatarMember) {
        val data = member.memberData
        // The picker is closed before the next screen is opened.
        FragmentNavigator.handleBackPressed()
        // A missing flag counts as false, so the profile opens.
        if (getArgumentSafe("startsConversation", false)) {
            // Only the id, the names and the avatar URL are carried into the conversation.
            BaseConversationDetailFragment.launchForMember(PersonThinData(data.id, data.firstName, data.lastName, data.avatarUrl))
        } else {
            ProfileFragment.createForUser(data.id).show()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(space: SpaceInfo, title: String, startsConversation: Boolean) = SpaceMembersFragment().apply {
            HackUtil.attachFragmentArg(this, "space", space)
            // Read back under the same key by onMemberChosen.
            HackUtil.attachFragmentArg(this, "startsConversation", startsConversation)
            this.title = title
        }
    }
}
