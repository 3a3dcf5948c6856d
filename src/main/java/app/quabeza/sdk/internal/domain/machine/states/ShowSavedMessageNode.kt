/*
 * Ends an auto-apply run by closing any open popup and, when the state machine has recorded a best
 * coupon, showing a savings popup built from values in the machine's shared stateValues map. The
 * user's response chooses the transition: dismissing applies Negative, while the action applies
 * Positive. A null bestCouponIndex applies Negative at once.
 */
package app.quabeza.sdk.internal.domain.machine.states

import app.quabeza.sdk.internal.analytics.logAutoApplyFinishedContinueToCheckoutAnalytics
import app.quabeza.sdk.internal.analytics.logAutoApplyFinishedWithSavingsAnalytics
import app.quabeza.sdk.internal.domain.model.Coupon
import app.quabeza.sdk.internal.ui.PopupDisplay
import app.quabeza.sdk.internal.ui.PopupViewData
import app.quabeza.sdk.internal.ui.PopupViewType
import app.quabeza.sdk.internal.utils.SLog
import java.util.Locale

internal data class ShowSavedMessageNode(
    val bestCouponIndex: Int?
) : UiTreeNode() {

    override suspend fun execute() {
        executeInMainScope {
            // This property is only checked for null; the coupon shown comes from
            // BEST_COUPON_INDEX_DETECTED in stateValues.
            if (bestCouponIndex == null) {
                transitionHandler?.applyTransition(this, TreeTransition.Negative)
                return@executeInMainScope
            }

            // Dismiss popup
            val popupDisplay = machine?.stateValues?.get(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?
            popupDisplay?.dismiss()

            val bestCouponIndexDetected = machine?.stateValues?.get(TreeInventoryType.BEST_COUPON_INDEX_DETECTED) as Int?
            val currencySymbol = machine?.stateValues?.get(TreeInventoryType.CURRENCY_SYMBOL) as String? ?: ""
            // Missing totals fall back to 0.0, so the savings shown can be zero.
            val cartInitialTotal = machine?.stateValues?.get(TreeInventoryType.CART_INITIAL_TOTAL) as Double? ?: 0.0
            val cartNewTotal = machine?.stateValues?.get(TreeInventoryType.CART_NEW_TOTAL) as Double? ?: 0.0
            val coupons = machine?.stateValues?.get(TreeInventoryType.COUPON_LIST) as List<Coupon>?
            val total = ("%.2f".format(Locale.ROOT, cartInitialTotal - cartNewTotal).toDoubleOrNull())

            // Without a detected index, no popup is shown and this method applies no transition.
            if (bestCouponIndexDetected != null) {
                val popupViewData = PopupViewData()
                popupViewData.values[PopupViewData.PopupViewDataType.CURRENCY_SYMBOL] = currencySymbol
                // getOrNull keeps an out-of-range index from throwing; the popup then has no
                // COUPON entry.
                val coupon = coupons?.getOrNull(bestCouponIndexDetected)
                if (coupon != null) {
                    SLog.info("[aa] best coupon: $coupon")
                    popupViewData.values[PopupViewData.PopupViewDataType.COUPON] = coupon
                }
                // Savings are rounded to two decimals with Locale.ROOT so the text parses back:
                // 50.0 - 42.5 gives "7.50", then 7.5. A failed parse stores Int 0.
                popupViewData.values[PopupViewData.PopupViewDataType.TOTAL_SAVINGS] = total ?: 0

                logAutoApplyFinishedWithSavingsAnalytics(cartInitialTotal, cartNewTotal)
                // Each callback dismisses before transitioning. A null popupDisplay shows nothing
                // and applies no transition.
                popupDisplay?.show(
                    type = PopupViewType.AutoApplyApplyBestCoupon,
                    onDismissAction = {
                        popupDisplay.dismiss()
                        transitionHandler?.applyTransition(this, TreeTransition.Negative)
                    },
                    onAction = {
                        popupDisplay.dismiss()
                        logAutoApplyFinishedContinueToCheckoutAnalytics()
                        transitionHandler?.applyTransition(this, TreeTransition.Positive)
                    },
                    data = popupViewData
                )
            }
        }
    }

    override suspend fun pause() {
        executeInMainScope {
            // Only a FabMessageAutoApply popup is closed on pause; other popups, including the
            // savings popup, stay open.
            val popupDisplay = machine?.stateValues?.get(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?
            if (popupDisplay?.currentPopup?.first == PopupViewType.FabMessageAutoApply) popupDisplay.dismiss()
        }
    }

    override fun nextNode(): TreeNode {
        return ApplyBestCouponCodeNode()
    }

}
