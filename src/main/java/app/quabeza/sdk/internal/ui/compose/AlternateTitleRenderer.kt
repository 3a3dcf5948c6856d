/*
 * Supplies a lazy-list item that stacks a 22 dp spacer, then a semibold title and a medium-weight
 * supporting line, then a 4 dp spacer. Both lines of text come from string resources and use theme
 * colors. Because it is typed as a LazyItemScope extension, it can only be invoked from inside a
 * lazy list item.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.quabeza.sdk.R

internal val alternateTitleComposable: @Composable LazyItemScope.() -> Unit = @Composable {
    Spacer(modifier = Modifier.height(22.dp))
    Text(
        stringResource(R.string.alternate_title),
        color = ExtendedTheme.colors.titleText,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.bodyLarge,
    )
    Text(
        stringResource(R.string.alternate_supporting_text),
        color = ExtendedTheme.colors.supportingText,
        fontWeight = FontWeight.Medium,
        style = MaterialTheme.typography.bodyMedium,
    )
    Spacer(modifier = Modifier.height(4.dp))
}
