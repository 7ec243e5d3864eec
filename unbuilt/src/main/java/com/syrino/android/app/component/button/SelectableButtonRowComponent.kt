/*
 * Draws a row button whose colour, click action and accessibility state all follow a selected flag
 * supplied by the caller. The flag picks the background colour, sends each click to onSelect or
 * onDeselect, and is written to the selected semantics property before everything goes to
 * ButtonRowComponent. No selection state is kept here, so the caller must update selected in its
 * callbacks for the row to toggle.
 */
package com.syrino.android.app.component.button

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.syrino.android.app.models.colors.MNColor
import com.syrino.android.app.theme.MNTheme
import com.syrino.android.app.theme.StaticColors
import com.syrino.android.extensions.toMNColor

@Composable
fun SelectableButtonRowComponent(
  onSelect: () -> Unit,
  modifier: Modifier = Modifier,
  onDeselect: () -> Unit = {},
  selected: Boolean = false,
  horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
  verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
  shape: Shape = MNTheme.shapes.small,
  selectedColor: MNColor = StaticColors.grey2.toMNColor(),
  unselectedColor: MNColor = StaticColors.grey1.toMNColor(),
  onInteraction: ((Interaction) -> Unit)? = null,
  content: @Composable RowScope.() -> Unit,
) {
  // With the default colours, false picks StaticColors.grey1 and true picks grey2.
  val buttonColor = if (selected) { selectedColor } else { unselectedColor }

  // A click on a selected row deselects it, otherwise it selects it
  val clickHandler = remember(selected, onDeselect, onSelect) {
    { if (selected) onDeselect() else onSelect() }
  }
  // Keyed only on selected, so this semantics block is rebuilt whenever the state flips and
  // accessibility services see the current value.
  val interactionHandler = remember<SemanticsPropertyReceiver.() -> Unit>(selected) {
    { this.selected = selected }
  }

  // The first semantics argument is mergeDescendants, and false leaves the content's child nodes
  // unmerged.
  ButtonRowComponent(
    onClick = clickHandler,
    modifier = modifier.semantics(false, interactionHandler),
    shape = shape,
    backgroundColor = buttonColor,
    horizontalArrangement = horizontalArrangement,
    verticalAlignment = verticalAlignment,
    onInteraction = onInteraction,
    content = content,
  )
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
fun SelectableButtonRowComponentPreview() {
  MNTheme {
    // Only onSelect and a size are given, so this shows the unselected grey1 row with empty
    // content.
    SelectableButtonRowComponent(
      onSelect = {},
      modifier = Modifier.size(200.dp),
    ) {
    }
  }
}
