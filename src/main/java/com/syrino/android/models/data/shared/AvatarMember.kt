/*
 * Extends Avatar with the full MemberData it was built from. The companion's factories fill the
 * same fields as Avatar's and also keep the member, while the no-argument constructor starts with
 * a fresh MemberData.
 */
package com.syrino.android.models.data.shared

import com.syrino.android.models.json.data.MemberData

class AvatarMember : Avatar
{
    var memberData: MemberData

    constructor() : super()
    {
        memberData = MemberData()
    }

    companion object
    {
        @JvmStatic
        fun createForMember(member: MemberData): AvatarMember
        {
            return createForMember(member, true)
        }

        @JvmStatic
        fun createForMember(member: MemberData, trackPresence: Boolean): AvatarMember
        {
            val newAvatar = AvatarMember()
            newAvatar.id = member.id
            newAvatar.trackForPresence = trackPresence
            newAvatar.avatarUrl = member.avatarUrl
            newAvatar.memberData = member
            return newAvatar
        }
    }
}
