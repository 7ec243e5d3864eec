/*
 * Edits the current user's personal links in a list capped at MAX_LINKS. Each link becomes a pair
 * of edit fields held in rows; setup fills them from the user's saved links, and the list's new
 * button adds an empty pair. done writes the trimmed pairs back to the user, posts a MEMBER_EDITED
 * result to the parent fragment manager, and goes back.
 */
package com.syrino.android.views.fragments.profile

import android.os.Bundle
import com.syrino.android.R
import com.syrino.android.models.component.generic.EditModel
import com.syrino.android.models.component.generic.ListCreatorContainerModel
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.data.User
import com.syrino.android.models.json.data.EmbeddedLinkData
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.views.component.generic.EditComponent
import com.syrino.android.views.component.generic.ListCreatorContainerComponent
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation

/** Edits the member's personal links: a title and an address each, up to MAX_LINKS. "Done" keeps them. */
@PopupNavigation
class PersonalLinksEditFragment : FullComponentFragment() {
    /**
     * Pairs are kept in the order they were added, which is the order in which they are saved.
     */
    private val rows = ArrayList<Pair<EditComponent, EditComponent>>()
    private val list = ListCreatorContainerComponent(ListCreatorContainerModel().apply { maxSize = MAX_LINKS })

    override fun onSetupComponents() {
        TitleComponent(TitleModel.createFor(this).setTitle(R.string.personal_links).setPrimaryRightTextButton(R.string.done) { done() })
            .attachToFragment(this)
        list.model.onNewButtonClicked = MNAction { addRow(EmbeddedLinkData("", "")) }
        addBodyComponent(list)
        // When the user has no links (null), no rows are added.
        User.current().personalLinks.orEmpty().forEach { addRow(it) }
    }

    private fun addRow(link: EmbeddedLinkData) {
        val title = EditComponent(EditModel().setTitleText(R.string.link_title).setInputText(link.title)).setStyle(21)
        val url = EditComponent(EditModel().setTitleText(R.string.link_address).setInputText(link.url)).setStyle(21)
        rows.add(title to url)
        // Each link adds two items to the list: its title field, then its address field.
        list.addItem(title)
        list.addItem(url)
    }

    private fun done() {
        // Both fields are trimmed, and any entry whose address is then empty is dropped, even if
        // it has a title. For example, ("Blog", "  ") is dropped, while ("", "example.org") is
        // kept with an empty title.
        User.current().personalLinks = rows.map { (title, url) -> EmbeddedLinkData(title.model.inputText.trim(), url.model.inputText.trim()) }
            .filter { it.url.isNotEmpty() }
        // The result bundle is empty, so only the request key carries meaning.
        parentFragmentManager.setFragmentResult(ProfileEditFragment.MEMBER_EDITED, Bundle())
        FragmentNavigator.handleBackPressed()
    }

    companion object {
        const val MAX_LINKS = 3

        @JvmStatic
        fun create() = PersonalLinksEditFragment()
    }
}
