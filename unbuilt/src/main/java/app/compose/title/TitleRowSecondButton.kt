/*
 * Same layout as TitleRowButton, but a click runs SecondButtonClickAction; the label reads the
 * same buttonText, so both buttons show identical text.
 */
package app.compose.title

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

@Composable
fun TitleRowSecondButton(scope: RowScope) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Button(onClick = SecondButtonClickAction) {
            SelectTextComponent(text = buttonText)
        }
    }
}
