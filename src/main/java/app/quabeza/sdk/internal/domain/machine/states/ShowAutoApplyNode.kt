/*
 * Shows a floating auto-apply button for a checkout page. When the button is tapped, it opens a
 * coupon list that can start auto-apply or copy a code. The popup display, checkout config, coupon
 * list and button position are all read from the machine's shared state values. execute clears any
 * current popup and calls showFabView, which registers callbacks that show the button again after
 * a copy or dismissal. StartAutoApply fires a Positive transition, a copy fires a Negative one,
 * and pause dismisses only this node's two popup types.
 */
package app.quabeza.sdk.internal.domain.machine.states

import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.analytics.FabType
import app.quabeza.sdk.internal.analytics.logCouponListCopyCodeEvent
import app.quabeza.sdk.internal.analytics.logCouponListDismissEvent
import app.quabeza.sdk.internal.analytics.logCouponListShowEvent
import app.quabeza.sdk.internal.analytics.trackClick
import app.quabeza.sdk.internal.analytics.trackMove
import app.quabeza.sdk.internal.analytics.trackShow
import app.quabeza.sdk.internal.analytics.logShowAutoApplyAskAnalytics
import app.quabeza.sdk.internal.analytics.trackTabSwitch
import app.quabeza.sdk.internal.ui.DefaultTab
import app.quabeza.sdk.internal.ui.FabPositionData
import app.quabeza.sdk.internal.ui.PopupDisplay
import app.quabeza.sdk.internal.ui.PopupViewData
import app.quabeza.sdk.internal.ui.PopupViewType
import app.quabeza.sdk.internal.ui.ViewAction
import unnamed.CheckoutPageConfig

//Waiting for fab click
internal class ShowAutoApplyNode : UiTreeNode() {

    /**
     * Reset to false at the start of each showFabView call and set true once the button popup
     * reports it was displayed; its negation is sent as FAB_SHOULD_DISPLAY_MESSAGE.
     */
    private var fabMessageShown = false

    /**
     * copiedCode defaults to empty, so showing the button again after a dismissal carries no
     * copied coupon, while the CopyCode path passes the copied code through.
     */
    private fun showFabView(
        display: PopupDisplay?,
        list: List<*>,
        copiedCode: String = ""
    ) {


        val lastDomain =
            machine?.let { it.stateValues[TreeInventoryType.LAST_AUTO_APPLY_DOMAIN] } as String?

        fabMessageShown = false

        // Falls back to a new FabPositionData when nothing is stored or the machine is null; the
        // move callback writes this same object back under FAB_POSITION_DATA.
        val data =
            machine?.stateValues?.get(TreeInventoryType.FAB_POSITION_DATA) as FabPositionData?
                ?: FabPositionData()
        // Runs before the display null check, so the show is tracked even when no popup can be
        // displayed.
        this.trackShow(FabType.AUTO_APPLY, true)
        display?.let { popupDisplay ->

            fun onShown() {
                if (!fabMessageShown) {
                    fabMessageShown = true
                }
            }

            fun onFabAction(action: Any?) {
                this.trackClick(FabType.AUTO_APPLY, true)
                logCouponListShowEvent()
                fun onCouponAction(action: Any?) {
                    when (action) {
                        is ViewAction.CopyCode -> {
                            fabMessageShown = false
                            val code = action.code
                            // Shows the button again with the copied code before the transition is
                            // applied.
                            showFabView(
                                popupDisplay,
                                list,
                                code
                            )
                            // An empty code skips only the analytics event; the button is still
                            // shown again and the Negative transition still fires.
                            if (code.isNotEmpty()) {
                                logCouponListCopyCodeEvent(code)
                            }
                            // Here this refers to the node, since local functions have no receiver
                            // of their own, so this is the same target as the Positive branch
                            // below.
                            transitionHandler?.applyTransition(
                                this,
                                TreeTransition.Negative
                            )
                        }

                        is ViewAction.StartAutoApply -> {
                            transitionHandler?.applyTransition(this@ShowAutoApplyNode,TreeTransition.Positive)
                        }

                        is ViewAction.TabSelected -> {
                            this.trackTabSwitch(action.tab)
                        }

                        else -> {}
                    }
                }

                fun onCouponCancel() {
                    logCouponListDismissEvent()
                    // Dismissing the coupon list returns to the button with no copied code and
                    // fires no transition.
                    showFabView(popupDisplay, list)

                }

                val couponData = PopupViewData().apply {
                    values[PopupViewData.PopupViewDataType.AUTO_APPLY_AVAILABLE] = true
                    values[PopupViewData.PopupViewDataType.SELECTED_TAB] = DefaultTab.COUPONS
                    values[PopupViewData.PopupViewDataType.PROGRAM_NAME] = Deps.onboardingDecorator.value.programName
                    values[PopupViewData.PopupViewDataType.COUPON_LIST] = list
                }

                popupDisplay.show(
                    PopupViewType.CouponsWithAutoApply,
                    onAction = ::onCouponAction,
                    onDismissAction = ::onCouponCancel,
                    data = couponData
                )
            }

            // Returns null when the machine is null and Unit after storing the position otherwise.
            fun fabMoveCallback(): Unit? {
                this.trackMove(true)
                return machine?.let {
                    it.stateValues[TreeInventoryType.FAB_POSITION_DATA] = data
                }
            }

            val fabData = PopupViewData().apply {
                values[PopupViewData.PopupViewDataType.FAB_POSITION_CALLBACK] = ::fabMoveCallback
                values[PopupViewData.PopupViewDataType.COUPON_LIST] = list
                values[PopupViewData.PopupViewDataType.FAB_POSITION_DATA] = data
                values[PopupViewData.PopupViewDataType.COPIED_COUPON] = copiedCode
                values[PopupViewData.PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE] = !fabMessageShown
            }
            popupDisplay.show(
                PopupViewType.FabMessageAutoApply,
                onDisplay = ::onShown,
                onAction = ::onFabAction,
                data = fabData
            )

        }
    }

    override suspend fun execute() {
        val display =
            machine?.stateValues?.get(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?
        val config =
            machine?.stateValues?.get(TreeInventoryType.CHECKOUT_CONFIG) as CheckoutPageConfig?
        val list =
            machine?.stateValues?.get(TreeInventoryType.COUPON_LIST) as List<*>? ?: listOf<Any>()
        // Nothing is shown unless a checkout config is stored.
        config?.let {
            executeInMainScope {
                logShowAutoApplyAskAnalytics()
                // Clears any popup already on screen before the button is shown.
                display?.dismiss()
                showFabView(display, list)
            }
        }
    }


    override suspend fun pause() {
        executeInMainScope {
            machine?.let { treeMachine ->
                val display = treeMachine.stateValues[TreeInventoryType.POPUP_DISPLAY] as PopupDisplay?
                display?.let { popupDisplay ->
                    if (popupDisplay.currentPopup?.first == PopupViewType.FabMessageAutoApply || popupDisplay.currentPopup?.first == PopupViewType.CouponsWithAutoApply) {
                        // Other popup types are left open, so pausing this node does not close
                        // popups it did not show.
                        popupDisplay.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Always returns the progress node; nothing in this code makes the choice depend on which
     * transition was applied.
     */
    override fun nextNode(): TreeNode {
        return ShowAutoApplyProgressNode()
    }
}
