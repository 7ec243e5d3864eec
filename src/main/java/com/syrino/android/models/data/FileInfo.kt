/*
 * Reads a picked file through the app's content resolver into memory: its whole content, a display
 * name and a MIME type. fromUri returns null for a null uri, a stream that cannot be opened, or
 * any exception. toBase64 encodes the content without line breaks.
 */
package com.syrino.android.models.data

import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import com.syrino.android.contexts.MBApplication
import java.io.Serializable

/** A file the member picked: its name, type and content. */
class FileInfo(val name: String, val mimeType: String, val bytes: ByteArray) : Serializable {
    fun isImage(): Boolean = mimeType.startsWith("image/")

    fun toBase64(): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    companion object {
        /** Reads the file behind uri, or null when it cannot be read. */
        @JvmStatic
        fun fromUri(uri: Uri?): FileInfo? {
            if (uri == null) return null
            val resolver = MBApplication.getContext().contentResolver
            return try {
                // The whole file is read into memory at once.
                val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
                // The name falls back from the provider's display name, to the uri's last path
                // segment, to "file".
                val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                    if (it.moveToFirst()) it.getString(0) else null
                } ?: uri.lastPathSegment ?: "file"
                // The resolver's type is used when it gives one; the guess from the file extension
                // is used only when it gives none.
                FileInfo(name, resolver.getType(uri) ?: guessType(name), bytes)
            } catch (e: Exception) {
                null
            }
        }

        // For example, "Photo.JPG" gives image/jpeg. A name without a dot is taken whole as the
        // extension, which gives application/octet-stream unless it matches a listed one.
        private fun guessType(name: String) = when (name.substringAfterLast('.').lowercase()) {
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "gif" -> "image/gif"
            else -> "application/octet-stream"
        }
    }
}
