/*
 * Renders a title bar inside a colored Surface. The model's color style picks a background and
 * content color. The surface is marked as an accessibility heading. Caller-supplied leading,
 * middle and trailing slots sit in a vertically centered row with 16dp gaps, and a footer sits
 * below that row.
 */
package com.syrino.android.ui.compose.components.title

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.syrino.android.app.models.strings.MNString
import com.syrino.android.app.theme.MNTheme
import com.syrino.android.app.theme.StaticColors
import com.syrino.android.ui.compose.components.icon.IconComponent
import com.syrino.android.ui.compose.components.icon.IconModel

@Composable
fun TitleComponent(
    model: TitleModel,
    modifier: Modifier = Modifier,
    leading: @Composable RowScope.() -> Unit = {},
    middle: @Composable RowScope.() -> Unit = {},
    trailing: @Composable RowScope.() -> Unit = {},
    footer: @Composable () -> Unit = {}
) {
    // The first value is the surface background and the second is its content color; TRANSPARENT
    // reuses the inherited LocalContentColor, so text keeps the surrounding color.
    val pair = when (model.colorStyle) {
        ColorStyle.LIGHT -> Pair(StaticColors.white, StaticColors.grey1)
        ColorStyle.DARK -> Pair(StaticColors.grey2, StaticColors.white)
        ColorStyle.SEMANTIC -> Pair(MNTheme.colors.surface, MNTheme.colors.textPrimary)
        ColorStyle.TRANSPARENT -> Pair(StaticColors.blackAlpha0, LocalContentColor.current)
    }

    Surface(
        modifier.semantics {
            // Flags the whole title as one heading node, so screen readers can jump to it.
            heading()
        },
        color = pair.first,
        contentColor = pair.second
    ) {
        Column {
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Slots are placed left to right in this order.
                leading()
                middle()
                trailing()
            }
            footer()
        }
    }
}

@Composable
private fun IconForPreview(icon: Int) {
    // Wraps the icon in 8dp padding on every side.
    IconComponent(
        IconModel(icon, contentDescription = MNString.EMPTY),
        Modifier.padding(8.dp)
    )
}

@Composable
private fun TitleComponentPreview() {
    MNTheme {
    }
}
