package com.syrino.android.databinding

import android.view.View
import com.syrino.android.views.ui.MNRecyclerView

/** View binding of component_avatar_bar, written by hand (no generator here). */
class ComponentAvatarBarBinding private constructor(val root: MNRecyclerView) {
    companion object {
        @JvmStatic
        fun bind(view: View) = ComponentAvatarBarBinding(view as MNRecyclerView)
    }
}
