/*
 * Shows a stop-and-apply confirmation popup during coupon auto-apply and turns the user's choice
 * into a tree transition. Every input is read from the machine's shared stateValues map. execute
 * needs both a popup display and a checkout config there; otherwise it takes the negative
 * transition without showing anything. pause closes the popup if it is still open and also goes
 * negative. The next node is fixed, while the fallback node depends on whether a new cart total
 * has been recorded.
 */
package app.quabeza.sdk.internal.domain.machine.states

import app.quabeza.sdk.internal.analytics.logAutoApplyProgressStopAndApplyAnalytics
import app.quabeza.sdk.internal.analytics.logAutoApplyStopAndApplyGoToCartAnalytics
import app.quabeza.sdk.internal.analytics.logAutoApplyStopAndApplyKeepSearchingAnalytics
import app.quabeza.sdk.internal.domain.model.Coupon
import app.quabeza.sdk.internal.ui.PopupDisplay
import app.quabeza.sdk.internal.ui.PopupViewData
import app.quabeza.sdk.internal.ui.PopupViewType
import app.quabeza.sdk.internal.utils.SLog
import java.util.Locale
import unnamed.CheckoutPageConfig

internal class ShowStopProgressNode: UiTreeNode() {
    companion object {
        private fun displayConfirmation(node: ShowStopProgressNode, popupViewDisplay: PopupDisplay) {
            // If no best coupon index was recorded, the method returns without showing a popup or
            // applying any transition.
            val bestCouponIndex = node.machine?.stateValues?.get(TreeInventoryType.BEST_COUPON_INDEX_DETECTED) as Int?
            bestCouponIndex?.let { couponDetectionIndex ->
                node.logAutoApplyProgressStopAndApplyAnalytics()
                // getOrNull returns null for an out-of-range index, so the popup is shown without
                // a coupon entry instead of throwing.
                val coupon = (node.machine?.stateValues?.get(TreeInventoryType.COUPON_LIST) as List<Coupon>? )?.getOrNull(couponDetectionIndex)
                val initialCartValue = node.machine?.stateValues?.get(TreeInventoryType.CART_INITIAL_TOTAL) as Double? ?: 0.0
                val newCartValue = node.machine?.stateValues?.get(TreeInventoryType.CART_NEW_TOTAL) as Double?
                val finalCartValue = newCartValue ?: initialCartValue
                // When no new total is stored, the final total equals the initial total, so
                // savings are 0.0; for example, 50.0 initial and 42.5 new gives 7.5.
                val savings = initialCartValue - finalCartValue
                SLog.info("[aa] current savings: $savings")
                val popupViewData = PopupViewData()
                coupon?.let {
                    popupViewData.values[PopupViewData.PopupViewDataType.COUPON] = it
                }
                // Rounded to two decimals; a fixed locale keeps the decimal point parseable
                popupViewData.values[PopupViewData.PopupViewDataType.TOTAL_SAVINGS] = String.format(Locale.ROOT, "%.2f", savings).toDouble()
                val currencySymbol = node.machine?.stateValues?.get(TreeInventoryType.CURRENCY_SYMBOL) as String?
                currencySymbol?.let {
                    popupViewData.values[PopupViewData.PopupViewDataType.CURRENCY_SYMBOL] = it
                }
                // Keep searching logs analytics, dismisses the popup and goes positive. Dismissing
                // closes the popup first, then logs the final total, the savings and the coupon
                // code, then goes negative.
                popupViewDisplay.show(
                    PopupViewType.AutoApplyStopAndApplyConfirmation,
                    onAction = {
                        node.logAutoApplyStopAndApplyKeepSearchingAnalytics()
                        popupViewDisplay.dismiss()
                        node.transitionHandler?.applyTransition(node, TreeTransition.Positive)
                    },
                    onDismissAction = {
                        popupViewDisplay.dismiss()
                        node.logAutoApplyStopAndApplyGoToCartAnalytics(newCartValue ?: initialCartValue, savings, coupon?.code)
                        node.transitionHandler?.applyTransition(node, TreeTransition.Negative)
                    },
                    data = popupViewData
                )
            }
        }
    }

    override suspend fun execute() {
        // Both values must be present before a popup can be shown.
        val popupViewDisplay = machine?.stateValues?.get(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?
        val checkoutConfig = machine?.stateValues?.get(TreeInventoryType.CHECKOUT_CONFIG) as CheckoutPageConfig?
        if (checkoutConfig != null && popupViewDisplay != null) {
            executeInMainScope {
                displayConfirmation(
                    this,
                    popupViewDisplay
                )
            }
        } else {
            transitionHandler?.applyTransition(this, TreeTransition.Negative)
        }
    }

    override suspend fun pause() {
        executeInMainScope {
            val popupViewDisplay = machine?.stateValues?.get(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?
            popupViewDisplay?.let {
                val type = it.currentPopup?.first
                // Only these two popup types are closed; any other popup stays open and no
                // transition is applied.
                if (type == PopupViewType.AutoApplyStopAndApplyConfirmation || type == PopupViewType.FabMessageCopyCode) {
                    it.dismiss()
                    transitionHandler?.applyTransition(this, TreeTransition.Negative)
                }
            }
        }
    }

    override fun fallbackNode(): TreeNode {
        val cartNewValue = machine?.stateValues?.get(TreeInventoryType.CART_NEW_TOTAL) as Double?
        return if (cartNewValue != null) {
            ApplyBestCouponCodeNode()
        } else {
            TerminalNode()
        }
    }

    override fun nextNode(): TreeNode {
        return ShowAutoApplyProgressNode()
    }
}
