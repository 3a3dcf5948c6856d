/*
 * Provides the message shown inside the coupons FAB after a code is copied, plus two previews of
 * FabWithShrinkingContent. Each preview destructures a pair from a helper, emptyFabContent() or
 * couponsAvailableContent(10), into a preferred width and content. It passes both to the FAB,
 * turns the pulsing-on-start flag on and uses a no-op click.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import app.quabeza.sdk.R

/**
 * The lambda runs in BoxScope so it can call align. The caller's modifier is extended rather than
 * replaced, so the caller's modifiers come before the CenterEnd alignment and the padding. The
 * text is limited to one line, ellipsized when too long, and drawn in the surface colour.
 */
@Suppress("TestFunctionName")
object ComposableSingletonsCouponsFabContent {
    // Text shown inside the FAB once a coupon code has been copied
    val codeCopiedText: @Composable BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit =
        { modifier, fabStickEdge, paddingValues ->
            Text(
                text = stringResource(R.string.quabeza_fab_popup_code_copied),
                modifier = modifier
                    .align(Alignment.CenterEnd)
                    .padding(paddingValues),
                color = ExtendedTheme.colors.surface,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

    // Preview of the FAB with its empty content
    val previewEmptyFab: @Composable () -> Unit = {
        val (preferredWidth, content) = emptyFabContent()
        FabWithShrinkingContent(
            preferredWidth = preferredWidth,
            content = content,
            isPulsatingAttentionOnStart = true,
            onClick = { },
        )
    }

    // Preview of the FAB announcing available coupons
    val previewWithCoupons: @Composable () -> Unit = {
        val (preferredWidth, content) = couponsAvailableContent(10)
        FabWithShrinkingContent(
            preferredWidth = preferredWidth,
            content = content,
            isPulsatingAttentionOnStart = true,
            onClick = { },
        )
    }
}
