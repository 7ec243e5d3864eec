/*
 * Holds the signed-in member as two JSON objects: saved, the server's copy, and edits, the pending
 * changes under the same keys. Getters return an edit when one exists and the saved value
 * otherwise. Setters store an edit only when it differs from saved. commitChanges posts the edits
 * plus any new images to /users/me; on success it replaces saved with the response and drops all
 * changes. fetchCurrent is the only thing that sets the shared current user, and current() throws
 * before that.
 */
package com.syrino.android.models.data

import android.graphics.Bitmap
import android.util.Base64
import com.syrino.android.models.json.data.EmbeddedLinkData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.URL

/**
 * The signed-in member. Edits are kept apart from what the server holds until commitChanges sends
 * them; clearChanges drops them.
 */
class User private constructor(private var saved: JSONObject) {
    private var edits = JSONObject()

    /**
     * Checking has(key) matters: an edit to an empty string must still override a non-empty saved
     * value.
     */
    private fun value(key: String): String = if (edits.has(key)) edits.optString(key) else saved.optString(key)

    /** An edit back to what the server holds is no edit. */
    private fun edit(key: String, value: String) {
        // For example, with saved firstName "A", setting "AB" stores an edit and setting "A" again
        // removes it, so that key no longer makes the user dirty.
        if (value == saved.optString(key)) edits.remove(key) else edits.put(key, value)
    }

    val id: Long
        get() = saved.getLong("id")
    var firstName: String
        get() = value("firstName")
        set(value) = edit("firstName", value)
    var lastName: String
        get() = value("lastName")
        set(value) = edit("lastName", value)
    var miniBio: String
        get() = value("miniBio")
        set(value) = edit("miniBio", value)
    var introductionText: String
        get() = value("introduction")
        set(value) = edit("introduction", value)
    /**
     * Built from the edited names, so it shows pending changes. trim drops the space when one of
     * the names is blank.
     */
    val fullName: String
        get() = "$firstName $lastName".trim()
    /**
     * avatarUrl and backgroundImageUrl ignore edits and new images; they change only when saved is
     * replaced by a response.
     */
    val avatarUrl: String
        get() = saved.optString("avatarUrl")
    val backgroundImageUrl: String
        get() = saved.optString("backgroundImageUrl")
    var segmentTitle: String
        get() = value("segment")
        set(value) = edit("segment", value)
    var location: String
        get() = value("location")
        set(value) = edit("location", value)
    /**
     * True only while the location is non-blank, has no pending edit, and is flagged as guessed in
     * the saved copy. Any edit to the location makes it false.
     */
    val hasGuessedLocation: Boolean
        get() = hasLocation() && !edits.has("location") && saved.optBoolean("isLocationGuessed")
    var personalLinks: List<EmbeddedLinkData>?
        get() = (if (edits.has("links")) edits.optJSONArray("links") else saved.optJSONArray("links"))
            ?.let { a -> (0 until a.length()).map { EmbeddedLinkData.fromJson(a.getJSONObject(it)) } } ?: emptyList()
        set(value) {
            val links = JSONArray(value.orEmpty().map { it.toJson() })
            // Compared as JSON text against the saved array, with a missing array treated as
            // empty, so setting the same links back drops the edit. A null value is stored as an
            // empty array.
            if (links.toString() == (saved.optJSONArray("links") ?: JSONArray()).toString()) edits.remove("links") else edits.put("links", links)
        }

    /** A picture taken for the avatar: the URL of its file. */
    var newAvatar: String? = null
    /**
     * Both background fields can be set, but a commit sends only one: newBackground is sent over
     * newCannedBackground.
     */
    var newBackground: Bitmap? = null
    var newCannedBackground: Bitmap? = null

    fun hasSegment() = segmentTitle.isNotBlank()
    fun hasLocation() = location.isNotBlank()
    fun hasNewAvatar() = newAvatar != null
    fun hasNewBackground() = newBackground != null
    fun hasNewCannedBackground() = newCannedBackground != null

    /**
     * Counts only edits that differ from saved, since edit() removes the ones that match.
     */
    val isDirty: Boolean
        get() = edits.length() > 0 || hasNewAvatar() || hasNewBackground() || hasNewCannedBackground()

    /**
     * saved is left as it is, so every value falls back to the server's copy.
     */
    fun clearChanges() {
        edits = JSONObject()
        newAvatar = null
        newBackground = null
        newCannedBackground = null
    }

    fun clearLocationData() {
        // Goes through edit(), so this is only a pending change. If the saved location is already
        // blank, the edit is removed instead.
        location = ""
    }

    /** The guessed location becomes the member's own, on the server too. */
    fun saveGuessedLocation() {
        // The local flag changes at once, whatever the server answers. The call has no handler and
        // empty callbacks, so its result is ignored.
        saved.put("isLocationGuessed", false)
        NetworkPresenter.call(null, "POST", "/users/me/location/confirm", JSONObject(), { it }, {}, {})
    }

    /**
     * Replaces saved but keeps pending edits, so those edits still override the fresh values.
     */
    fun refresh(handler: SubscriptionHandler, onSuccess: () -> Unit, onError: (CommandError) -> Unit) =
        load(handler, "GET", null, onSuccess, onError)

    fun commitChanges(handler: SubscriptionHandler, onSuccess: () -> Unit, onError: (CommandError) -> Unit) {
        // Copies edits through their JSON text, so adding images below leaves edits itself
        // unchanged.
        val body = JSONObject(edits.toString())
        // The avatar's URL is read on the calling thread before the request is sent. If it cannot
        // be read, the exception comes out of commitChanges.
        newAvatar?.let { body.put("avatar", Base64.encodeToString(URL(it).readBytes(), Base64.NO_WRAP)) }
        (newBackground ?: newCannedBackground)?.let { body.put("background", encode(it)) }
        // clearChanges runs only on success, so a failed commit keeps every edit.
        load(handler, "POST", body, {
            clearChanges()
            onSuccess()
        }, onError)
    }

    /**
     * Both refresh and commitChanges go through here; saved is replaced by the parsed response
     * before onSuccess runs.
     */
    private fun load(handler: SubscriptionHandler?, method: String, body: JSONObject?, onSuccess: () -> Unit, onError: (CommandError) -> Unit) {
        NetworkPresenter.call(handler, method, "/users/me", body, { JSONObject(it) }, {
            saved = it
            onSuccess()
        }, onError)
    }

    /**
     * PNG is lossless and ignores the quality argument of 100.
     */
    private fun encode(bitmap: Bitmap): String = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        .toByteArray().let { Base64.encodeToString(it, Base64.NO_WRAP) }

    companion object {
        /**
         * Set only by fetchCurrent; nothing here clears it.
         */
        private var current: User? = null

        @JvmStatic
        fun hasCurrent() = current != null

        @JvmStatic
        fun current(): User = current ?: throw IllegalStateException("No user signed in")

        /** Loads the signed-in member, as the app start does. */
        @JvmStatic
        fun fetchCurrent(handler: SubscriptionHandler, onSuccess: MNConsumer<User>, onError: MNConsumer<CommandError>) {
            // current is replaced only on success, so a failed fetch leaves any earlier user in
            // place.
            NetworkPresenter.call(handler, "GET", "/users/me", null, { User(JSONObject(it)) }, {
                current = it
                onSuccess.accept(it)
            }, onError)
        }
    }
}
