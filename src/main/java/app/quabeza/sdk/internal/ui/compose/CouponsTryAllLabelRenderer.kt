/*
 * Draws the try-all coupons label from a string resource in the couponsTryAllText theme color. As
 * a RowScope extension, it must be called from inside a Row.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.quabeza.sdk.R

private val couponsTryAllLabelRenderer: @Composable RowScope.() -> Unit = @Composable {
    Text(
        stringResource(R.string.coupons_try_all),
        color = ExtendedTheme.colors.couponsTryAllText,
    )
}
