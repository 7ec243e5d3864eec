/*
 * Checks a permission against the main activity. If the permission is held, it calls
 * onResult(true) at once, before handlePermission returns. Otherwise it launches the
 * RequestPermission contract through the activity, and the contract's Boolean result goes to
 * onResult.
 */
package com.syrino.android.presenters.permission

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.syrino.android.contexts.MBApplication

/** Asks the member for a device permission when the app does not hold it yet. */
object DevicePermissionHandler {
    enum class Permission(val manifestName: String) {
        CAMERA(Manifest.permission.CAMERA)
    }

    @JvmStatic
    fun handlePermission(onResult: (granted: Boolean) -> Unit, permission: Permission) {
        val activity = MBApplication.getMainActivity()
        if (ContextCompat.checkSelfPermission(activity, permission.manifestName) == PackageManager.PERMISSION_GRANTED) {
            onResult(true)
        } else {
            activity.launch(ActivityResultContracts.RequestPermission(), permission.manifestName, onResult)
        }
    }
}
