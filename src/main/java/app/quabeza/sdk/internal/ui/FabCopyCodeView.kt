/*
 * Builds the Compose content for a floating button that shows either a copied coupon or how many
 * coupons are available, using the same popup data map. As in the auto-apply variant, the coupon
 * and message keys are cleared only after shrinking finishes, and then the caller's callback runs.
 */
package app.quabeza.sdk.internal.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.quabeza.sdk.internal.ui.compose.FabConstants
import app.quabeza.sdk.internal.ui.compose.FabStickEdge
import app.quabeza.sdk.internal.ui.compose.FabWithShrinkingContent
import app.quabeza.sdk.internal.ui.compose.SdkTheme

internal class FabCopyCodeView(context: Context) : QuabezaFabView(context) {

    override fun createContent(
        isExpanded: Boolean, fabStickEdge: FabStickEdge,
        popupViewData: PopupViewData, onShrinkingFinished: () -> Unit
    ): @Composable () -> Unit {
        // An absent coupon list becomes empty, so the count passed below is 0 rather than a null
        // failure.
        val coupons =
            (popupViewData.values[PopupViewData.PopupViewDataType.COUPON_LIST] as List<*>?)
                ?: emptyList<Any>()
        val copiedCoupon =
            popupViewData.values[PopupViewData.PopupViewDataType.COPIED_COUPON] as String?
        val shouldDisplayMessage =
            popupViewData.values[PopupViewData.PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE] as Boolean?
                ?: false

        val (containerWidth, content) = if (copiedCoupon.isNullOrEmpty().not()) {
            FabConstants.fabSize to app.quabeza.sdk.internal.ui.compose.fabContentComposable
        } else {
            // The coupon count drives both the size and the content destructured here. For
            // example, a list of three entries passes 3.
            app.quabeza.sdk.internal.ui.compose.couponsAvailableContent(coupons.size)
        }

        return {
            SdkTheme {
                // Horizontal expansion stays on here whether or not a coupon was copied, unlike
                // the auto-apply view.
                FabWithShrinkingContent(
                    arrowUpVisible = isExpanded,
                    height = containerWidth,
                    fabDisplayContent = content,
                    animateShrink = shouldDisplayMessage,
                    fabExpandHorizontally = true,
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
