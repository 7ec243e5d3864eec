package com.syrino.android.contexts

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.syrino.android.R

/**
 * The launcher: hosts the fragment stack that FragmentNavigator drives.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MBApplication.mainActivity = this
        setContentView(FrameLayout(this).apply { id = R.id.fragment_container })
    }

    override fun onDestroy() {
        if (MBApplication.mainActivity === this) MBApplication.mainActivity = null
        super.onDestroy()
    }
}
