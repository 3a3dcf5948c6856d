/*
 * Draws the same coupons_try_all string as the coupons label, but in the bestPriceTryAllText
 * color. It is a RowScope extension for use inside a Row.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.quabeza.sdk.R

internal val tryAllLabelComposable: @Composable RowScope.() -> Unit = @Composable {
    Text(
        stringResource(R.string.coupons_try_all),
        color = ExtendedTheme.colors.bestPriceTryAllText,
    )
}
