/*
 * Shows a horizontal strip of avatars from the model's data source, with a single spinner while
 * the model is busy. The component's root view is itself the RecyclerView: onInitializeLayout
 * gives it a background, an adapter and a horizontal layout manager. onPopulateView and
 * onShowSpinner then just tell the adapter to rebind everything. The adapter reads the model on
 * every call, so the busy state decides both the item count and the view type. Avatar and see-more
 * clicks go back to the model's signal methods.
 */
package com.syrino.android.views.component.generic

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.R
import com.syrino.android.databinding.ComponentAvatarBarBinding
import com.syrino.android.databinding.ComponentAvatarBarItemBinding
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.gone
import com.syrino.android.extensions.inflate
import com.syrino.android.extensions.setLayoutParamsWidth
import com.syrino.android.extensions.setMargins
import com.syrino.android.extensions.toggleVisibilityWithAction
import com.syrino.android.models.component.generic.AvatarBarModel
import com.syrino.android.models.data.shared.Avatar
import com.syrino.android.models.data.shared.AvatarMember
import com.syrino.android.views.adapters.LoadingViewHolder
import com.syrino.android.views.component.BaseComponent

class AvatarBarComponent(
  model: AvatarBarModel
) : BaseComponent<AvatarBarComponent, AvatarBarModel>(model) {
  /**
   * Bound on first use, so rootView must exist before binding is read.
   */
  val binding: ComponentAvatarBarBinding by lazy {
    ComponentAvatarBarBinding.bind(rootView)
  }

  override fun getLayoutResource(): Int {
    return R.layout.component_avatar_bar
  }

  /**
   * Must run before onPopulateView, which force-unwraps the adapter set here.
   */
  override fun onInitializeLayout(view: View) {
    with(binding.root) {
      setBackgroundColor(model.backgroundColor)
      adapter = AvatarBarAdapter(this@AvatarBarComponent)
      layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
    }
  }

  override fun onRenderLayout() {

  }

  override fun onPopulateView() {
    binding.root.adapter!!.notifyDataSetChanged()
  }

  /**
   * The busy argument is ignored; the adapter reads model.isBusy() itself when the data set is
   * rebound.
   */
  override fun onShowSpinner(busy: Boolean) {
    onPopulateView()
  }

  private class AvatarBarAdapter(private val component: AvatarBarComponent) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      // View type 0 is the loading spinner, anything else an avatar item
      return if (viewType == 0) {
        LoadingViewHolder(parent.context)
      } else {
        AvatarItemViewHolder(parent.inflate(R.layout.component_avatar_bar_item))
      }
    }

    /**
     * Only avatar items are bound, and a LoadingViewHolder needs no data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      if (holder is AvatarItemViewHolder) {
        // The cast throws if the data source returns an item that is not an Avatar.
        val avatar = component.model.dataSource.getItem(position) as Avatar
        // With 5 items, position 4 is the last one, so it gets the see-more icon when showSeeMore
        // is set and also an 8dp end margin.
        val isLastItem = position == itemCount - 1
        val shouldShowSeeMore = isLastItem && component.model.showSeeMore
        val avatarView = holder.binding.avatar
        avatarView.setSize(56)
        avatarView.dataModel = avatar
        avatarView.setOnClickListener {
          // When the last item shows see-more, tapping its avatar does nothing, and the see-more
          // icon takes that click instead.
          if (!shouldShowSeeMore) {
            component.model.signalAvatarClick(avatar)
          }
        }
        avatarView.refresh()
        holder.binding.seeMoreIcon.toggleVisibilityWithAction(shouldShowSeeMore) {
          setOnClickListener { component.model.signalSeeMoreClick() }
        }

        // Name labels show only for member avatars with showFullName set. Other avatars hide both
        // labels explicitly, so a recycled holder keeps no names from an earlier member.
        if (avatar is AvatarMember) {
          holder.binding.firstNameTextview.toggleVisibilityWithAction(component.model.showFullName) {
            setLayoutParamsWidth(getDp(R.dimen.pixel_56dp))
            text = avatar.memberData.firstName
          }
          holder.binding.lastNameTextview.toggleVisibilityWithAction(component.model.showFullName) {
            setLayoutParamsWidth(getDp(R.dimen.pixel_56dp))
            text = avatar.memberData.lastName
          }
        } else {
          holder.binding.firstNameTextview.gone()
          holder.binding.lastNameTextview.gone()
        }

        // Every item gets an 8dp start margin and only the last gets an 8dp end margin, so the gap
        // between items is 8dp and both ends of the strip get 8dp.
        holder.binding.root.setMargins(start = getDp(R.dimen.pixel_8dp), end = if (isLastItem) getDp(R.dimen.pixel_8dp) else 0)
      }
    }

    /**
     * While busy every position is type 0, the spinner, and otherwise type 1; this must match the
     * check for 0 in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
      return if (!component.model.isBusy()) 1 else 0
    }

    /**
     * When busy, the list has exactly one row, the spinner, whatever the data source's count is.
     */
    override fun getItemCount(): Int {
      return if (component.model.isBusy()) 1 else component.model.dataSource.count
    }
  }

  /**
   * Binds the item layout once per holder so onBindViewHolder can reuse its views.
   */
  private class AvatarItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val binding: ComponentAvatarBarItemBinding = ComponentAvatarBarItemBinding.bind(view)
  }
}
