/*
 * After a coupon code is tried, this node reads the cart total and compares it with the best total
 * so far. When the total drops, it records the coupon's index and refreshes the popup's savings
 * figure, then it logs analytics and either advances to the next coupon or finishes. Nodes share
 * state through machine.stateValues keyed by TreeInventoryType. A Positive transition leads to
 * RemoveCouponCodeNode, and a Negative one picks the final message node.
 */
package app.quabeza.sdk.internal.domain.machine.states

import android.webkit.WebView
import app.quabeza.sdk.internal.analytics.logAutoApplyCodeTriedFailureAnalytics
import app.quabeza.sdk.internal.analytics.logAutoApplyCodeTriedSuccessAnalytics
import app.quabeza.sdk.internal.domain.model.Coupon
import app.quabeza.sdk.internal.ui.PopupDisplay
import app.quabeza.sdk.internal.ui.PopupViewData
import app.quabeza.sdk.internal.utils.SLog
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * When codeRejected is true, the new total is forced to 0.0, so the attempt counts as a failure
 * without reading the cart.
 */
internal class NewTotalVerifierNode(private val codeRejected: Boolean = false): GetCartTotalNode() {
    override suspend fun execute() {
        // The baseline is the lowest total found so far, else the initial total, else 0.0; with a
        // 0.0 baseline no total can count as lower.
        val previousTotal = machine?.stateValues?.get(TreeInventoryType.CART_NEW_TOTAL) as Double?
            ?: machine?.stateValues?.get(TreeInventoryType.CART_INITIAL_TOTAL) as Double?
            ?: 0.0
        val couponList = machine?.stateValues?.get(TreeInventoryType.COUPON_LIST) as List<Coupon>?
            ?: listOf()
        val currentCouponIndex = machine?.stateValues?.get(TreeInventoryType.COUPON_INDEX_BEING_VERIFIED) as Int?
            ?: 0
        val webView = machine?.stateValues?.get(TreeInventoryType.WEB_VIEW) as WebView?
        val popupDisplay = machine?.stateValues?.get(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?

        webView?.let { WebViewUtils.waitForWebViewLoaded(it) }
        // A total that can't be read also becomes 0.0, which the check below treats as a failure.
        val newTotal = if (codeRejected) 0.0 else getCartTotal() ?: 0.0

        val couponThatWasBeingVerified = couponList.getOrNull(currentCouponIndex)
        // Only a strictly lower total wins, so an equal total keeps the earlier best coupon; for
        // example, previous 50.0 and new 45.0 is a success.
        if (newTotal > 0 && newTotal < previousTotal) {

            SLog.info("[aa] new lower total detected: $newTotal vs $previousTotal")

            machine?.stateValues?.set(TreeInventoryType.CART_NEW_TOTAL, newTotal)
            machine?.stateValues?.set(TreeInventoryType.BEST_COUPON_INDEX_DETECTED, currentCouponIndex)

            val currentPopupViewData = popupDisplay?.viewData
            if(currentPopupViewData != null && popupDisplay != null) {
                // The popup values are copied into a new map, so the shown viewData is replaced
                // rather than changed in place.
                val newPopupViewDataMap = ConcurrentHashMap<PopupViewData.PopupViewDataType, Any>(currentPopupViewData.values)
                val newPopupViewData = PopupViewData(newPopupViewDataMap)
                // savings against the cart's first total, rounded to two decimals
                val initialTotal = machine?.stateValues?.get(TreeInventoryType.CART_INITIAL_TOTAL) as Double? ?: previousTotal
                // Savings are measured from the initial total, not the previous best; for example,
                // initial 50.0 and new 42.5 give 7.5.
                val totalSavings = String.format(Locale.US, "%.2f", initialTotal - newTotal).toDouble()
                newPopupViewDataMap[PopupViewData.PopupViewDataType.TOTAL_SAVINGS] = totalSavings
                // The popup is updated on the main scope because it is UI state.
                executeInMainScope {
                    popupDisplay.viewData = newPopupViewData
                    popupDisplay.currentPopup?.second?.updateAction?.invoke(newPopupViewData)
                }
            }

            logAutoApplyCodeTriedSuccessAnalytics(previousTotal, newTotal, couponThatWasBeingVerified?.code)

        } else {
            logAutoApplyCodeTriedFailureAnalytics(previousTotal, couponThatWasBeingVerified?.code)
        }

        // For example, with 3 coupons, index 1 moves to index 2 with Positive, while index 2 ends
        // with Negative.
        if(couponList.size > currentCouponIndex + 1) {
            machine?.stateValues?.set(TreeInventoryType.COUPON_INDEX_BEING_VERIFIED, currentCouponIndex + 1)
            transitionHandler?.applyTransition(this, TreeTransition.Positive)
        } else {
            transitionHandler?.applyTransition(this, TreeTransition.Negative)
        }

    }

    override fun nextNode(): TreeNode {
        return RemoveCouponCodeNode()
    }

    override fun fallbackNode(): TreeNode {
        // A null here means no tried coupon lowered the total.
        return if(machine?.stateValues?.get(TreeInventoryType.BEST_COUPON_INDEX_DETECTED) == null) {
            ShowNoSavingsFoundNode()
        } else {
            val bestCouponIndexDetected = machine?.stateValues?.get(TreeInventoryType.BEST_COUPON_INDEX_DETECTED) as Int
            ShowSavedMessageNode(bestCouponIndexDetected)
        }
    }
}
