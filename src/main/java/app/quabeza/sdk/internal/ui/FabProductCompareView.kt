/*
 * Builds the Compose content for a floating button from the values in a shared PopupViewData map.
 * It reads a copied coupon, a coupon list, a product comparison and a message flag. It then picks
 * one size-and-content pair by a fixed priority and hands it to FabWithShrinkingContent inside
 * SdkTheme. When shrinking finishes, the copied-coupon and message entries are removed from the
 * map before onShrinkingFinished runs, so a later call with the same map falls through to the
 * price or coupon content.
 */
package app.quabeza.sdk.internal.ui

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import app.quabeza.sdk.internal.domain.model.ProductComparison
import app.quabeza.sdk.internal.domain.model.ProductOffer
import app.quabeza.sdk.internal.ui.compose.FabConstants
import app.quabeza.sdk.internal.ui.compose.FabStickEdge
import app.quabeza.sdk.internal.ui.compose.FabWithShrinkingContent
import app.quabeza.sdk.internal.ui.compose.SdkTheme
import app.quabeza.sdk.internal.ui.compose.couponsAvailableContent
import app.quabeza.sdk.internal.ui.compose.fabContentComposable

internal class FabProductCompareView(context: Context) : QuabezaFabView(context) {
    override fun createContent(
        isShrinking: Boolean,
        fabStickEdge: FabStickEdge,
        popupViewData: PopupViewData,
        onShrinkingFinished: () -> Unit
    ): @Composable () -> Unit {
        // A missing entry, or one of another type, yields null and is handled as no copied coupon.
        val copiedCoupon = popupViewData.values[PopupViewData.PopupViewDataType.COPIED_COUPON] as? String

        // A missing or non-list value becomes an empty list; only its size is used, so element
        // types are never checked.
        val coupons: List<*> = popupViewData.values[PopupViewData.PopupViewDataType.COUPON_LIST] as? List<*> ?: emptyList<Any>()
        val productComparison = popupViewData.values[PopupViewData.PopupViewDataType.PRODUCT_COMPARISON] as? ProductComparison
        // Only an offer whose isLowestPrice is exactly true counts, and a null flag is treated as
        // false. If several offers are flagged, the first in list order wins.
        val cheapestOffer: ProductOffer? = productComparison?.productOffers?.find { it.isLowestPrice == true }
        val cheapestVendor = if (cheapestOffer != null) {
            cheapestOffer.merchant?.name
        } else {
            cheapestOffer?.url?.let { Uri.parse(it) }?.authority
        }
        // True when no offer is flagged as lowest, or when the flagged one is the reference
        // product; for example, a lowest offer whose isReferenceProduct is false or null gives
        // false, and its merchant is shown as cheaper.
        val isBetterDeal = cheapestOffer == null || cheapestOffer.isReferenceProduct == true

        val shouldDisplayMessage = popupViewData.values[PopupViewData.PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE] as? Boolean ?: false

        // Branch order sets priority: a non-empty copied coupon beats any price result, then a
        // cheaper other offer, then the no-coupon lower-price content, then the coupon count.
        val sizeAndContent: Pair<Dp, @Composable BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit> = when {
            !copiedCoupon.isNullOrEmpty() -> FabConstants.fabSize to fabContentComposable
            !isBetterDeal -> FabConstants.fabSize to betterDealAvailableContent(cheapestVendor)
            isBetterDeal && coupons.isEmpty() -> FabConstants.fabSize to FabProductCompareViewSingletons.lowerPriceLambda
            coupons.isNotEmpty() -> couponsAvailableContent(coupons.size)
            else -> couponsAvailableContent(0)
        }
        val (size, contentFun) = sizeAndContent
        return {
            SdkTheme {
                // The message flag only takes effect when another offer is cheaper, and the fifth
                // argument is false in exactly the case that chose lowerPriceLambda.
                FabWithShrinkingContent(
                    isShrinking,
                    size,
                    contentFun,
                    shouldDisplayMessage && !isBetterDeal,
                    !(isBetterDeal && copiedCoupon.isNullOrEmpty() && coupons.isEmpty()),
                    fabStickEdge,
                    {
                        popupViewData.values.remove(PopupViewData.PopupViewDataType.COPIED_COUPON)
                        popupViewData.values.remove(PopupViewData.PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE)
                        onShrinkingFinished()
                    }
                )
            }
        }
    }

}
