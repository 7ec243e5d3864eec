/*
 * Button and link colours read from an optional theme object, each missing or blank colour falling
 * back to the app defaults.
 */
package com.syrino.android.models.json.data

import android.graphics.Color
import com.syrino.android.models.utils.MNColor
import org.json.JSONObject
import java.io.Serializable

class ThemeData(
    val buttonColor: Int = MNColor.primary,
    val linkColor: Int = Color.parseColor("#2962FF")
) : Serializable {
    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject?): ThemeData {
            if (json == null) return ThemeData()
            val defaults = ThemeData()
            // Text that is not blank goes to Color.parseColor, which throws
            // IllegalArgumentException on a colour string it cannot parse.
            fun color(key: String, fallback: Int) = json.optString(key).let { if (it.isBlank()) fallback else Color.parseColor(it) }
            return ThemeData(
                color("buttonColor", defaults.buttonColor),
                color("linkColor", defaults.linkColor)
            )
        }
    }
}
