package com.syrino.android.contexts

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.syrino.android.R
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.navigation.FragmentNavigator

/**
 * The launcher: hosts the fragment stack that FragmentNavigator drives.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MBApplication.mainActivity = this
        setContentView(FrameLayout(this).apply { id = R.id.fragment_container })
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!FragmentNavigator.handleBackPressed()) super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        (FragmentNavigator.currentFragment() as? FullComponentFragment)?.onUpdateFragmentView(intent)
    }

    override fun onDestroy() {
        if (MBApplication.mainActivity === this) MBApplication.mainActivity = null
        super.onDestroy()
    }
}
