package app.quabeza.sdk.internal.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.quabeza.sdk.R
import app.quabeza.sdk.internal.ui.compose.ExtendedTheme

/**
 * Button content - continue-to-checkout label.
 */
internal val checkoutButtonLambda: @Composable RowScope.() -> Unit = {
    Text(
        modifier = Modifier.padding(6.dp),
        text = stringResource(R.string.aa_finish_continue_checkout),
        style = MaterialTheme.typography.bodyMedium,
        fontWeight = FontWeight.SemiBold,
        color = ExtendedTheme.colors.onButton
    )
}

/**
 * Sample content of the view with a fixed coupon amount.
 */
internal val applyBestCouponPreviewLambda: @Composable () -> Unit = {
    ApplyBestCouponContent(
        text = "$10"
    )
}
