/*
 * Puts one vertically centered button in a Row that runs FirstButtonClickAction when clicked and
 * shows buttonText through SelectTextComponent.
 */
package app.compose.title

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

@Composable
fun TitleRowButton(scope: RowScope) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Button(onClick = FirstButtonClickAction) {
            SelectTextComponent(text = buttonText)
        }
    }
}
