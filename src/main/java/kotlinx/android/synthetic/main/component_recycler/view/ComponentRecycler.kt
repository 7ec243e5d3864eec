// Synthetic view accessors of component_recycler, written by hand: Kotlin 2 has no
// android-extensions plugin to generate them.
package kotlinx.android.synthetic.main.component_recycler.view

import android.view.View
import android.widget.RelativeLayout
import com.syrino.android.R
import com.syrino.android.views.ui.MNRecyclerView

val View.swipe_body: RelativeLayout
    get() = findViewById(R.id.swipe_body)

val View.recyclerView: MNRecyclerView
    get() = findViewById(R.id.recyclerView)
