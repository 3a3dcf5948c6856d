/*
 * Applies the coupon currently under test on the checkout page, as one step of a tree-driven state
 * machine. It reads the web view, checkout config, popup, coupon list and coupon index from the
 * machine's shared stateValues. On the main scope it refreshes the popup's progress, then clicks
 * the configured apply button through ApplyCouponButtonExecutor. It then reports a Positive
 * transition, so the machine moves on to WaitForCouponCodeApplyNode.
 */
package app.quabeza.sdk.internal.domain.machine.states

import android.webkit.WebView
import app.quabeza.sdk.internal.analytics.logAutoApplyErrorAnalytics
import app.quabeza.sdk.internal.ui.PopupDisplay
import app.quabeza.sdk.internal.ui.PopupViewData
import app.quabeza.sdk.internal.utils.SLog
import unnamed.CheckoutPageConfig
import java.util.concurrent.ConcurrentHashMap

internal class ApplyCouponCodeNode : TreeNode() {
    override suspend fun execute() {
        val webView = machine?.stateValues?.get(TreeInventoryType.WEB_VIEW) as WebView?
        val checkoutConfig = machine?.stateValues?.get(TreeInventoryType.CHECKOUT_CONFIG) as CheckoutPageConfig?
        if (checkoutConfig == null || webView == null) {
            // Without a web view or config the node returns with no transition, so the machine
            // does not advance past it.
            return
        }

        // trigger apply button click events...
        val applyButtonSelector = checkoutConfig.selectorCouponApplyButton ?: ""
        executeInMainScope {
            val popupDisplay = machine?.stateValues?.get(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?
            if (popupDisplay != null) {
                val couponList =
                    machine?.stateValues?.get(TreeInventoryType.COUPON_LIST) as List<String>? ?: emptyList()
                val couponIndex =
                    machine?.stateValues?.get(TreeInventoryType.COUPON_INDEX_BEING_VERIFIED) as Int? ?: 0
                val viewData = popupDisplay.viewData
                if (viewData != null) {
                    // work on a copy so the popup receives a new view data instance
                    val updatedValues = ConcurrentHashMap(viewData.values)
                    val updatedViewData = PopupViewData(updatedValues)
                    // The index is zero-based, so index 0 with three coupons logs "verifying 1 out
                    // of 3".
                    SLog.info("[aa] verifying ${couponIndex + 1} out of ${couponList.size}")
                    updatedValues[PopupViewData.PopupViewDataType.CURRENT_COUPON_INDEX_BEING_VALIDATED] = couponIndex
                    popupDisplay.viewData = updatedViewData
                    // Hands the new instance to the update callback of the popup currently shown,
                    // if there is one.
                    popupDisplay.currentPopup?.second?.updateAction?.invoke(updatedViewData)
                }
            }
            val applyButtonSelected = ApplyCouponButtonExecutor.execute(
                applyButtonSelector,
                checkoutConfig.reloadOnApply ?: false,
                webView
            ) {
                logAutoApplyErrorAnalytics("apply_coupon_code_selector")
            }
            SLog.info("[aa] apply button selection done: $applyButtonSelected")
            // Runs whether or not the button was found; a selector failure only triggers the
            // analytics callback.
            transitionHandler?.applyTransition(this, TreeTransition.Positive)
        }
    }

    override fun nextNode(): TreeNode { // proceed with verification of response after apply...
        return WaitForCouponCodeApplyNode()
    }
}
