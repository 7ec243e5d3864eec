/*
 * Stacks four title bars in a Column: the default style with a center icon, LIGHT with and without
 * a center slot, and the transparent preview on a dimmed surface.
 */
package app.compose.title

import androidx.compose.foundation.layout.Column
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.syrino.android.ui.compose.components.title.ColorStyle
import com.syrino.android.ui.compose.components.title.TitleComponent
import com.syrino.android.ui.compose.components.title.TitleModel

@Composable
fun TitleStylesPreview() {
    Column {
        // Default color style
        TitleComponent(
            model = TitleModel(
                true,
            ),
            leftSlot = { TitleRowFullColor() },
            rightSlot = { TitleRowFullColorRight() },
            centerSlot = { TitleRowFullColorCenter() },
            centerIcon = { TitleRowFullColorIcon() }
        )

        // Light-color style
        val customStyle = ColorStyle.LIGHT
        // rightSlot passes its RowScope argument, it, straight to the button composables; the next
        // bar reuses the same LIGHT style.
        TitleComponent(
            model = TitleModel(
                true,
                customStyle
            ),
            leftSlot = { TitleRowLightColor() },
            centerSlot = { TitleRowLightColorCenter() },
            rightSlot = { TitleRowButton(it) }
        )

        // Light-color style without a center slot
        TitleComponent(
            model = TitleModel(
                true,
                customStyle
            ),
            leftSlot = { TitleRowLightColorLeft() },
            rightSlot = { TitleRowSecondButton(it) }
        )

        // Color.Black.copy(0.5f) sets alpha to 0.5, so the nested preview draws over
        // half-transparent black with white as the default content color.
        Surface(
            color = Color.Black.copy(0.5f), contentColor = Color.White
        ) {
            TitleComponentPreview()
        }
    }
}
