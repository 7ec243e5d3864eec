/*
 * Holds the display state of a member avatar: the main image URL, an optional mini avatar, an
 * activity indicator with a count, and whether the member's presence is tracked. Paired methods
 * such as updateAndShowMiniAvatar and clearMiniAvatar change a URL or count together with its
 * visibility flag. The companion builds an avatar from a MemberData's ID and avatar URL.
 */
package com.syrino.android.models.data.shared

import com.syrino.android.models.json.data.MemberData
import timber.log.Timber

open class Avatar
{
    // -1 means no member is attached, and togglePresenceTracking refuses to change tracking while
    // the ID stays at that value.
    var id: Long = -1
    var avatarUrl: String = ""
    val hasAvatarUrl: Boolean
        get()
        {
            return !avatarUrl.isBlank()
        }

    var miniAvatarUrl: String = ""
    var showMiniAvatar: Boolean = false
    val hasMiniAvatarUrl: Boolean
        get()
        {
            return miniAvatarUrl.isNotBlank()
        }

    var showActivityIndicator: Boolean = false
    var activityIndicatorCount: Int = 0

    var trackForPresence: Boolean = false
        protected set

    constructor()
    {
        //Nothing to init...
    }

    fun isActivityIndicatorZero(): Boolean
    {
        return activityIndicatorCount <= 0
    }

    fun trackMemberPresence(memberId: Long)
    {
        this.id = memberId
        this.trackForPresence = true
    }

    fun togglePresenceTracking(track: Boolean)
    {
        if (id > -1)
        {
            this.trackForPresence = track
        }
        else
        {
            Timber.w("Toggling presence tracking on an avatar without an associated member ID!")
        }
    }

    fun clearMiniAvatar()
    {
        miniAvatarUrl = ""
        showMiniAvatar = false
    }

    fun updateAndShowMiniAvatar(url: String)
    {
        miniAvatarUrl = url
        showMiniAvatar = true
    }

    // Without an argument, the count becomes 0 while the indicator is still shown.
    @JvmOverloads
    fun updateAndShowActivityIndicator(count: Int = 0)
    {
        activityIndicatorCount = count
        showActivityIndicator = true
    }

    fun resetIndicatorCount()
    {
        activityIndicatorCount = 0
    }

    companion object
    {
        @JvmStatic
        fun createForMember(member: MemberData): Avatar
        {
            // Presence tracking is on unless the caller says otherwise.
            return createForMember(member, true)
        }

        @JvmStatic
        fun createForMember(member: MemberData, trackPresence: Boolean): Avatar
        {
            val newAvatar: Avatar = Avatar()
            newAvatar.id = member.id
            newAvatar.trackForPresence = trackPresence
            newAvatar.avatarUrl = member.avatarUrl

            return newAvatar
        }
    }
}
