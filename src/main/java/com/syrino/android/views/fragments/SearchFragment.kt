/*
 * Base for pickers that fetch a list of strings from a server path and show them as rows under a
 * title bar, with a search box when searchable is set. Each search sends the query and replaces
 * the whole list with the answer's "items"; the first search, with an empty query, runs during
 * setup. A tapped row writes its value into the current User, announces MEMBER_EDITED and leaves,
 * either after the save or at once.
 */
package com.syrino.android.views.fragments

import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.R
import com.syrino.android.models.component.generic.EditModel
import com.syrino.android.models.component.generic.LinkModel
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.data.User
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.views.component.generic.EditComponent
import com.syrino.android.views.component.generic.LinkComponent
import com.syrino.android.views.component.generic.RecyclerComponent
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.fragments.profile.ProfileEditFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.utils.DialogUtil
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Picks one of the server's answers for a profile field. With saveOnServer the choice is saved at
 * once; otherwise it becomes an edit of the member, saved with the profile.
 */
abstract class SearchFragment(private val titleId: Int, private val path: String, private val field: String, private val searchable: Boolean) :
    FullComponentFragment() {
    /**
     * Read at tap time, so it can be changed at any point before a row is chosen.
     */
    var saveOnServer = true
    /**
     * Refilled on every search answer; the adapter reads it for the row count and the titles.
     */
    private val results = ArrayList<String>()
    private val recycler = RecyclerComponent(RecyclerModel().setMatchParentHeight(true))

    override fun onSetupComponents() {
        TitleComponent(TitleModel.createFor(this).setTitle(titleId)).attachToFragment(this)
        if (searchable) {
            addBodyComponent(EditComponent(EditModel().setHintText(R.string.search_hint)).apply {
                setInputStyle(InputType.TYPE_CLASS_TEXT)
                setStyle(21)
                // Every change of the text sends a new request for the full query.
                setTextChangeHandler { _, query -> search(query) }
            })
        }
        recycler.setLayoutManager(LinearLayoutManager(requireContext())).setAdapter(object : RecyclerView.Adapter<RowHolder>() {
            override fun getItemCount() = results.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                RowHolder(LinkComponent(LinkModel()).also { it.createView(layoutInflater, parent) })
            override fun onBindViewHolder(holder: RowHolder, position: Int) {
                // Each bind puts this position's string into the reused LinkComponent's model.
                holder.row.model.setTitle(results[position]).markDirty()
                holder.row.setOnClickListener { choose(results[position]) }
            }
        })
        addBodyComponent(recycler)
        // An empty query loads the first list; the segment picker has no search box, so it never
        // sends another.
        search("")
    }

    private class RowHolder(val row: LinkComponent) : RecyclerView.ViewHolder(row.rootView)

    private fun search(query: String) {
        /**
         * The query is URL-encoded, so "new york" on /locations requests "/locations?q=new+york";
         * the parser lambda takes the "items" array from the JSON body.
         */
        NetworkPresenter.call(this, "GET", "$path?q=${URLEncoder.encode(query, "UTF-8")}", null, { JSONObject(it).getJSONArray("items") }, { items ->
            results.clear()
            // Each entry is read as a string, in server order.
            for (i in 0 until items.length()) results.add(items.getString(i))
            // A full refresh, since any part of the list may have changed.
            recycler.getAdapter()?.notifyDataSetChanged()
        }, { DialogUtil.showError(it) })
    }

    private fun choose(value: String) {
        val user = User.current()
        // Any field other than "segment" writes location.
        if (field == "segment") user.segmentTitle = value else user.location = value
        parentFragmentManager.setFragmentResult(ProfileEditFragment.MEMBER_EDITED, Bundle())
        // If the save fails, the error is shown and the picker stays open.
        if (saveOnServer) user.commitChanges(this, { FragmentNavigator.handleBackPressed() }, { DialogUtil.showError(it) })
        else FragmentNavigator.handleBackPressed()
    }
}
