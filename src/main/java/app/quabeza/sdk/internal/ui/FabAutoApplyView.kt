/*
 * Builds the Compose content for a floating button that shows either a copied coupon or an
 * auto-apply message. Its inputs come from the shared popup data map. When the shrink animation
 * ends, both keys are removed from that map before the caller's callback runs, so the next build
 * falls back to the plain state.
 */
package app.quabeza.sdk.internal.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.quabeza.sdk.internal.ui.compose.FabConstants
import app.quabeza.sdk.internal.ui.compose.FabStickEdge
import app.quabeza.sdk.internal.ui.compose.SdkTheme

internal class FabAutoApplyView(context: Context) : QuabezaFabView(context) {

    override fun createContent(
        isExpanded: Boolean, fabStickEdge: FabStickEdge,
        popupViewData: PopupViewData, onShrinkingFinished: () -> Unit
    ): @Composable () -> Unit {
        // A missing or empty coupon string counts as no coupon, and an absent message flag counts
        // as false.
        val copiedCoupon =
            popupViewData.values[PopupViewData.PopupViewDataType.COPIED_COUPON] as String?
        val shouldDisplayMessage =
            popupViewData.values[PopupViewData.PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE] as Boolean?
                ?: false

        // A copied coupon replaces the auto-apply content with the coupon content
        val (containerWidth, content) = if (copiedCoupon.isNullOrEmpty().not()) {
            FabConstants.fabSize to app.quabeza.sdk.internal.ui.compose.fabContentComposable
        } else {
            // Only the message state widens the button to the expanded size. Without it the button
            // keeps the normal size.
            val fabSize =
                if (shouldDisplayMessage) FabConstants.expandedFabSize else FabConstants.fabSize
            fabSize to autoApplyMessageLambda
        }

        return {
            SdkTheme {
                // Horizontal expansion is tied to the coupon case, so the message state grows the
                // button only through the height chosen above.
                app.quabeza.sdk.internal.ui.compose.FabWithShrinkingContent(
                    arrowUpVisible = isExpanded,
                    height = containerWidth,
                    fabDisplayContent = content,
                    animateShrink = shouldDisplayMessage,
                    fabExpandHorizontally = copiedCoupon.isNullOrEmpty().not(),
                    fabStickEdge = fabStickEdge,
                    onShrinkingFinished = {
                        popupViewData.values.remove(PopupViewData.PopupViewDataType.COPIED_COUPON)
                        popupViewData.values.remove(PopupViewData.PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE)
                        onShrinkingFinished.invoke()
                    })
            }
        }
    }
}
