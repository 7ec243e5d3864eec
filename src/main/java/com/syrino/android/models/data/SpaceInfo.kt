package com.syrino.android.models.data

import com.syrino.android.models.json.data.ThemeData
import java.io.Serializable

/** A space of the community: the community itself for the current network. */
class SpaceInfo private constructor(community: Community) : Serializable {
    val spaceId: Long = community.id
    val name: String = community.name
    val theme: ThemeData = community.theme
    val isBillingAddressRequired: Boolean = community.isBillingAddressRequired

    companion object {
        @JvmStatic
        fun createFromCurrentNetwork() = SpaceInfo(Community.current())
    }
}
