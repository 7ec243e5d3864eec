/*
 * Shows a two-item list dialog whose outcome reaches callers only through listeners added with
 * addOnDismissListener. Tapping an item closes the dialog, and onDismiss reports result, which
 * only the plain-cover item sets before the dismiss. The photo item instead reports from the image
 * chooser's callback, so listeners hear null at the dismiss and "photo" later.
 */
package com.syrino.android.views.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.syrino.android.R
import com.syrino.android.models.data.FileInfo
import com.syrino.android.models.data.User
import com.syrino.android.models.utils.MNColor
import com.syrino.android.views.utils.DialogUtil

/**
 * Chooses the profile's cover: a photo from the device (the member's new background) or the plain
 * cover (the new canned background). The dismiss listeners get the choice, or null.
 */
class CoverPhotoDialog : DialogFragment() {
    /**
     * Every listener added is kept and called on each report; nothing removes them.
     */
    private val listeners = ArrayList<(Intent?) -> Unit>()
    private var result: Intent? = null

    fun addOnDismissListener(listener: (Intent?) -> Unit) {
        listeners.add(listener)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(R.string.change_cover)
        .setItems(arrayOf(getString(R.string.choose_photo), getString(R.string.plain_cover))) { _, which ->
            if (which == 0) {
                DialogUtil.showImageChooserDialog { choice ->
                    (choice.value as? FileInfo)?.let { file ->
                        BitmapFactory.decodeByteArray(file.bytes, 0, file.bytes.size)?.let { User.current().newBackground = it }
                        listeners.forEach { it(Intent().putExtra("cover", "photo")) }
                    }
                }
            } else {
                // An 8x4 bitmap filled with grey_5.
                User.current().newCannedBackground = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(MNColor.grey_5) }
                result = Intent().putExtra("cover", "plain")
            }
        }
        .create()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A dismiss without a choice, or after the photo item, passes null.
        listeners.forEach { it(result) }
    }
}
