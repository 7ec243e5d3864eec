package com.syrino.android.views.navigation

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.syrino.android.R
import com.syrino.android.contexts.MBApplication
import com.syrino.android.views.callbacks.OnFragmentBackListener

/** The main activity's stack of screens. */
object FragmentNavigator {
    private fun manager() = MBApplication.getMainActivity().supportFragmentManager

    @JvmStatic
    fun currentFragment(): Fragment? = manager().findFragmentById(R.id.fragment_container)

    /**
     * The first screen starts the stack. A @PopupNavigation screen opens over the current one;
     * any other replaces it. Both go back to the screen below.
     */
    @JvmStatic
    fun showFragment(fragment: Fragment) {
        val manager = manager()
        if (fragment.javaClass.isAnnotationPresent(SingleInstanceNavigation::class.java)) {
            manager.fragments.filter { it.javaClass == fragment.javaClass }.forEach {
                manager.popBackStackImmediate(it.tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }
        val current = currentFragment()
        val transaction = manager.beginTransaction()
        val tag = fragment.javaClass.name + "#" + System.identityHashCode(fragment)
        if (current == null) {
            transaction.add(R.id.fragment_container, fragment, tag)
        } else {
            if (fragment.javaClass.isAnnotationPresent(PopupNavigation::class.java)) {
                transaction.add(R.id.fragment_container, fragment, tag)
            } else {
                transaction.replace(R.id.fragment_container, fragment, tag)
            }
            transaction.addToBackStack(tag)
        }
        // A screen opened while the activity is stopped shows when it comes back.
        transaction.commitAllowingStateLoss()
    }

    @JvmStatic
    fun showDialog(dialog: DialogFragment) {
        dialog.show(manager(), dialog.javaClass.name)
    }

    /**
     * Back from the current screen: a screen that is an OnFragmentBackListener is asked first.
     * Returns false when there is nothing to go back to.
     */
    @JvmStatic
    fun handleBackPressed(): Boolean {
        val manager = manager()
        if (manager.backStackEntryCount == 0) return false
        val current = currentFragment()
        if (current is OnFragmentBackListener) {
            current.onBack { if (current.isAdded) manager.popBackStack() }
        } else {
            manager.popBackStack()
        }
        return true
    }

    @JvmStatic
    fun setReturnIntent(intent: Intent) {
        MBApplication.getMainActivity().setResult(Activity.RESULT_OK, intent)
    }
}
