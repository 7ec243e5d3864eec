/*
 * Mutable settings for drawing an avatar: its size and the colour style and optional theme of its
 * activity and presence indicators.
 */
package com.syrino.android.models.view

import com.syrino.android.models.json.data.ThemeData

class AvatarStyleModel {
    var size: Int = 40
    var activityIndicatorColorStyle: Int = 1
    var activityIndicatorTheme: ThemeData? = null
    var presenceIndicatorColorStyle: Int = 0
    var presenceIndicatorTheme: ThemeData? = null
}
