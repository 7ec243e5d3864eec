/*
 * Shows a TextSearch field labelled "Label" on a white Surface, holding searchTextString; the
 * change handler discards every edit.
 */
package app.compose.text

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue

@Composable
fun TextSurface() {
    Surface(color = Color.White) {
        TextSearch(onValueChange = {}, labelText = "Label", value = TextFieldValue(searchTextString))
    }
}
