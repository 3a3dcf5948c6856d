/*
 * Shows the auto-apply progress popup from the machine's shared state values and reports each
 * outcome through the transition handler. execute needs a checkout config. Inside
 * executeInMainScope it gathers the coupon list, currency symbol and current index into
 * PopupViewData, replaces any open popup with the progress view, then applies a Positive
 * transition straight away. The popup's stop and dismiss callbacks, and pause, apply Negative
 * transitions later. fallbackNode reads the flag set by the stop callback and the stored new cart
 * total.
 */
package app.quabeza.sdk.internal.domain.machine.states

import app.quabeza.sdk.internal.analytics.logAutoApplyProgressCloseAnalytics
import app.quabeza.sdk.internal.ui.PopupDisplay
import app.quabeza.sdk.internal.ui.PopupViewData
import app.quabeza.sdk.internal.ui.PopupViewType
import unnamed.CheckoutPageConfig

internal class ShowAutoApplyProgressNode: UiTreeNode() {

    /**
     * Starts false and is set true only in the popup's onAction callback. That callback sets it
     * before applying its Negative transition, so fallbackNode can already branch on it.
     */
    private var autoApplyActive = false

    override suspend fun execute() {

        val popupDisplay =
            this@ShowAutoApplyProgressNode.machine?.stateValues?.get(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?
        val config =
            this@ShowAutoApplyProgressNode.machine?.stateValues?.get(TreeInventoryType.CHECKOUT_CONFIG) as CheckoutPageConfig?
        if(config == null){
            this@ShowAutoApplyProgressNode.transitionHandler?.applyTransition(
                this@ShowAutoApplyProgressNode,
                TreeTransition.Negative
            )
            return
        }

        executeInMainScope {
            //get index
            val indexBeingVerified =
                if (this@ShowAutoApplyProgressNode.machine?.stateValues?.containsKey(TreeInventoryType.COUPON_INDEX_BEING_VERIFIED) == true) {
                    // The stored value is the index of the code tried next, which the view
                    // numbers from 1. A stored null shows 0.
                    (this@ShowAutoApplyProgressNode.machine?.stateValues?.get(TreeInventoryType.COUPON_INDEX_BEING_VERIFIED) as Int?) ?: 0
                } else {
                    // A missing key is stored as 0 so later readers find the index. A key present
                    // with a null value also yields 0, but the stored null is not overwritten.
                    this@ShowAutoApplyProgressNode.machine?.stateValues?.put(
                        TreeInventoryType.COUPON_INDEX_BEING_VERIFIED,
                        0
                    )
                    0
                }
            val couponList =
                this@ShowAutoApplyProgressNode.machine?.stateValues?.get(TreeInventoryType.COUPON_LIST) as List<*>?
                    ?: listOf<Any>()
            val currencySymbol =
                this@ShowAutoApplyProgressNode.machine?.stateValues?.get(TreeInventoryType.CURRENCY_SYMBOL) as String?
                    ?: ""
            val viewData = PopupViewData().apply {
                this.values[PopupViewData.PopupViewDataType.COUPON_LIST] = couponList
                this.values[PopupViewData.PopupViewDataType.CURRENCY_SYMBOL] = currencySymbol
                this.values[PopupViewData.PopupViewDataType.CURRENT_COUPON_INDEX_BEING_VALIDATED] =
                    indexBeingVerified
            }
            // Closes any popup already shown before the progress view opens. If no PopupDisplay is
            // stored, both calls are skipped, yet the Positive transition below is still applied.
            popupDisplay?.dismiss()
            popupDisplay?.show(
                type = PopupViewType.AutoApplyTryingCoupons,
                onAction = {
                    this@ShowAutoApplyProgressNode.autoApplyActive = true
                    popupDisplay.dismiss()
                    this@ShowAutoApplyProgressNode.transitionHandler?.applyTransition(
                        this@ShowAutoApplyProgressNode,
                        TreeTransition.Negative
                    )
                },
                onDismissAction = {
                    popupDisplay.dismiss()
                    this@ShowAutoApplyProgressNode.logAutoApplyProgressCloseAnalytics()
                    this@ShowAutoApplyProgressNode.transitionHandler?.applyTransition(
                        this@ShowAutoApplyProgressNode,
                        TreeTransition.Negative
                    )
                },
                data = viewData
            )
            // Applied as soon as show returns, without waiting for the user, so either callback
            // above may apply a Negative transition after this one.
            this@ShowAutoApplyProgressNode.transitionHandler?.applyTransition(
                this@ShowAutoApplyProgressNode,
                TreeTransition.Positive
            )
        }
    }

    override suspend fun pause(){
        executeInMainScope {
            val popupDisplay =
                this@ShowAutoApplyProgressNode.machine?.stateValues?.get(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?
            if(popupDisplay != null && popupDisplay.currentPopup?.first == PopupViewType.AutoApplyTryingCoupons){
                popupDisplay.dismiss()
                this@ShowAutoApplyProgressNode.transitionHandler?.applyTransition(
                    this@ShowAutoApplyProgressNode,
                    TreeTransition.Negative
                )
            }
        }
    }

    override fun nextNode(): TreeNode {
        return ClickBeforeStartNode()
    }

    override fun fallbackNode(): TreeNode {
        // Only the stop button sets this flag: once a code has saved money it applies the best
        // code, as stopping from the confirmation does, else it goes back to ShowAutoApplyNode;
        // dismissing, pausing or a missing config leads to ShowStopProgressNode.
        return if (!this.autoApplyActive) {
            ShowStopProgressNode()
        } else if (machine?.stateValues?.get(TreeInventoryType.CART_NEW_TOTAL) != null) {
            ApplyBestCouponCodeNode()
        } else {
            ShowAutoApplyNode()
        }
    }

}
