/*
 * Renders one TitleComponent in the TRANSPARENT color style, filling its left, center and right
 * slots with TitleRow, TitleRowCenter and TitleRowRight.
 */
package app.compose.title

import androidx.compose.runtime.Composable
import com.syrino.android.ui.compose.components.title.ColorStyle
import com.syrino.android.ui.compose.components.title.TitleComponent
import com.syrino.android.ui.compose.components.title.TitleModel

@Composable
fun TitleComponentPreview() {
    TitleComponent(
        model = TitleModel(true, ColorStyle.TRANSPARENT),
        leftSlot = { TitleRow() },
        centerSlot = { TitleRowCenter() },
        rightSlot = { TitleRowRight() }
    )
}
