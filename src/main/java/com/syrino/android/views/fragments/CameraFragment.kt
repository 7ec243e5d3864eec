/*
 * Opens the camera as soon as its components are set up and handles the answer in the callback,
 * which in every path ends by going back. A returned picture is written as a PNG to the cache, set
 * as the new avatar and announced with MEMBER_EDITED. With the "forSession" flag the change is
 * saved at once, and going back waits for that save.
 */
package com.syrino.android.views.fragments

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.content.Intent
import com.syrino.android.contexts.MBApplication
import com.syrino.android.models.data.User
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.fragments.profile.ProfileEditFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.utils.DialogUtil
import java.io.File

/**
 * Takes the member's avatar with the device's camera. The picture becomes the member's new avatar;
 * for a session of its own it is saved at once, else with the profile being edited.
 */
class CameraFragment : FullComponentFragment() {
    override fun onSetupComponents() {
        MBApplication.getMainActivity().startForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE)) { result ->
            @Suppress("DEPRECATION")
            val picture = result.data?.extras?.get("data") as? Bitmap
            if (result.resultCode == Activity.RESULT_OK && picture != null) {
                // Names look like avatar-<millis>.png, so each capture gets a new file.
                val file = File(MBApplication.getContext().cacheDir, "avatar-${System.currentTimeMillis()}.png")
                // PNG is lossless, so the quality of 100 has no effect; use closes the stream even
                // if compress throws.
                file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
                User.current().newAvatar = file.toURI().toString()
                parentFragmentManager.setFragmentResult(ProfileEditFragment.MEMBER_EDITED, Bundle())
                if (getArgumentSafe("forSession", false)) {
                    // If the save fails, the error is shown and the screen stays open.
                    User.current().commitChanges(this, { FragmentNavigator.handleBackPressed() }, { DialogUtil.showError(it) })
                    return@startForResult
                }
            }
            // A cancelled or empty capture goes back with nothing changed.
            FragmentNavigator.handleBackPressed()
        }
    }

    companion object {
        @JvmStatic
        fun createForSession(forSession: Boolean) = CameraFragment().apply { HackUtil.attachFragmentArg(this, "forSession", forSession) }
    }
}
