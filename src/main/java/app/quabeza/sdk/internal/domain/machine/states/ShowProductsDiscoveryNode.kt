/*
 * Shows a product discovery flow for the current page, or takes the Negative transition when the
 * machine's shared stateValues hold neither comparison nor search data. A floating button (FAB)
 * message is shown first; tapping it opens the full ProductDiscovery popup, and dismissing that
 * popup shows the FAB again through a recursive showDiscoveryPopup call, so the node cycles
 * between the two views. Actions in the full popup log analytics, and copy-code and go-to-site
 * also apply the Positive transition. The fabMessageShown field and the
 * ALREADY_SHOW_PRODUCT_MESSAGES map decide whether the FAB message text appears, limiting it to
 * once per page within a two-minute window.
 */
package app.quabeza.sdk.internal.domain.machine.states

import android.content.Context
import app.quabeza.sdk.external.stripToPath
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.analytics.Analytics
import app.quabeza.sdk.internal.analytics.AnalyticsEvent
import app.quabeza.sdk.internal.analytics.AnalyticsName
import app.quabeza.sdk.internal.analytics.FabType
import app.quabeza.sdk.internal.analytics.addBrandDomain
import app.quabeza.sdk.internal.analytics.addCode
import app.quabeza.sdk.internal.analytics.addCouponsAvailable
import app.quabeza.sdk.internal.analytics.addProductBarcode
import app.quabeza.sdk.internal.analytics.addProductId
import app.quabeza.sdk.internal.analytics.addProductName
import app.quabeza.sdk.internal.analytics.logCouponListCopyCodeEvent
import app.quabeza.sdk.internal.analytics.trackClick
import app.quabeza.sdk.internal.analytics.trackMove
import app.quabeza.sdk.internal.analytics.trackShow
import app.quabeza.sdk.internal.analytics.ComparisonAnalytics
import app.quabeza.sdk.internal.analytics.trackTabSwitch
import app.quabeza.sdk.internal.domain.browsers.UrlFollower
import app.quabeza.sdk.internal.domain.model.ProductComparison
import app.quabeza.sdk.internal.domain.model.ProductSearch
import app.quabeza.sdk.internal.ui.DefaultTab
import app.quabeza.sdk.internal.ui.FabPositionData
import app.quabeza.sdk.internal.ui.PageInfoResult
import app.quabeza.sdk.internal.ui.PopupDisplay
import app.quabeza.sdk.internal.ui.PopupViewData
import app.quabeza.sdk.internal.ui.PopupViewType
import app.quabeza.sdk.internal.ui.ProductInfo
import app.quabeza.sdk.internal.ui.ViewAction
import kotlin.time.Duration.Companion.minutes

/**
 * One instance keeps fabMessageShown across its recursive showDiscoveryPopup calls and the popup
 * callbacks they register, so every view shown by this node reads and writes the same flag.
 */
internal class ShowProductsDiscoveryNode: UiTreeNode() {
    // true while the FAB message for the current page counts as already shown
    private var fabMessageShown: Boolean = false
    /**
     * All inputs are read once here and captured by the popup callbacks, so later changes to these
     * stateValues entries do not reach popups reopened from this run.
     */
    override suspend fun execute() {
        // A missing COUPON_LIST becomes an empty list, so both popups always receive a non-null
        // coupon list.
        val couponList = machine?.stateValues?.get(TreeInventoryType.COUPON_LIST) as List<*>? ?: emptyList<Any?>()
        // If no PopupDisplay is stored, showDiscoveryPopup still logs the show event, but nothing
        // is displayed and no transition is applied.
        val popupDisplay = machine?.stateValues?.get(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?
        val productComparison = machine?.stateValues?.get(TreeInventoryType.PRODUCT_COMPARE_DATA) as ProductComparison?
        val productSearch = machine?.stateValues?.get(TreeInventoryType.PRODUCT_SEARCH_DATA) as ProductSearch?
        val productInfo = (machine?.stateValues?.get(TreeInventoryType.PAGE_INFO) as PageInfoResult?)?.productInfo
        // The popup and transition calls run inside executeInMainScope, after the state reads
        // above.
        executeInMainScope {
            // Either comparison or search data is enough to show the popup; only when both are
            // null does the node take the Negative transition.
            if (productComparison != null || productSearch != null) {
                showDiscoveryPopup(popupDisplay, couponList, productComparison, productSearch, productInfo)
            } else transitionHandler?.applyTransition(this@ShowProductsDiscoveryNode, TreeTransition.Negative)
        }
    }

    private fun showDiscoveryPopup(
        display: PopupDisplay?,
        couponList: List<*>,
        productComparison: ProductComparison?,
        productSearch: ProductSearch?,
        productInfo: ProductInfo?,
        copiedCoupon: String = ""
    ) {
        val currentUrl = machine?.stateValues?.get(TreeInventoryType.CURRENT_URL) as String? ?: ""
        // Maps a page key to the epoch millis at which the FAB message was last displayed for that
        // page.
        val alreadyShownMessages = (machine?.stateValues?.get(TreeInventoryType.ALREADY_SHOW_PRODUCT_MESSAGES) as Map<String, Long>?)
        val pageKey = stripToPath(currentUrl)
        // With no stored entry, 0L makes the elapsed time the full current epoch time, far above
        // two minutes. For example, an entry set 90,000 ms ago gives 90,000 < 120,000, so the
        // message is suppressed; an entry set 150,000 ms ago lets it show.
        val lastShownMillis = alreadyShownMessages?.get(pageKey) ?: 0L
        // the message counts as shown if it was displayed for this page within the last two minutes
        val shownRecently = ((System.currentTimeMillis() - lastShownMillis) < 2.minutes.inWholeMilliseconds)
        // The flag is recomputed on every call, so any value set before a recursive call, such as
        // by the copy-code branch, is replaced by the timestamp check.
        fabMessageShown = shownRecently
        // A default FabPositionData is used when none is stored; this same instance is later
        // written back by the move and dismiss callbacks.
        val fabPositionData = machine?.stateValues?.get(TreeInventoryType.FAB_POSITION_DATA) as FabPositionData? ?: FabPositionData()
        // Comparison data decides the type only when one offer has isReferenceProduct == true; a null flag
        // counts as false. Otherwise search data gives ALTERNATIVES and CODES is the fallback.
        // CODES is reached only with comparison data that has no current offer and no search data.
        val fabType = if (productComparison != null) {
            // Only the first offer with isReferenceProduct == true is considered. For example, if
            // that offer has isLowestPrice true, the type is COMPARISON_LOWEST_PRICE; if
            // isLowestPrice is false or null, the type is COMPARISON.
            productComparison.productOffers.find {
                it.isReferenceProduct == true
            }?.let {
                if(it.isLowestPrice == true)
                FabType.COMPARISON_LOWEST_PRICE
                else FabType.COMPARISON
            }?: if (productSearch != null) {
                FabType.ALTERNATIVES
            } else {
                FabType.CODES
            }
        } else {
            if (productSearch != null) {
                FabType.ALTERNATIVES
            } else {
                FabType.CODES
            }
        }
        val context = Deps.context
        // This show event fires on every call, including each re-show after a copy or dismiss, and
        // even when display is null.
        trackShow(fabType, false)
        display?.show(
            type = PopupViewType.FabMessageProductDiscovery,
            onDisplay = {
                if (!fabMessageShown) {
                    fabMessageShown = true
                    // toMutableMap builds a new map, so the previously stored map object is left
                    // unchanged and the copy replaces it in stateValues.
                    val overwritingMap = alreadyShownMessages?.toMutableMap() ?: mutableMapOf()
                    overwritingMap[pageKey] = System.currentTimeMillis()
                    machine?.stateValues?.put(TreeInventoryType.ALREADY_SHOW_PRODUCT_MESSAGES, overwritingMap)
                }
            },
            onAction = {
                trackClick(fabType, false)
                display?.show(
                    type = PopupViewType.ProductDiscovery,
                    data = PopupViewData().apply {
                        set(
                            PopupViewData.PopupViewDataType.PROGRAM_NAME,
                            Deps.onboardingDecorator.value.programName
                        )
                        set(
                            PopupViewData.PopupViewDataType.CURRENT_URL,
                            currentUrl
                        )
                        set(
                            PopupViewData.PopupViewDataType.COUPON_LIST,
                            couponList
                        )
                        // When both data kinds exist, comparison data wins the default tab, so
                        // BEST_PRICE is chosen over ALTERNATIVE_PRODUCTS.
                        if (productComparison != null) {
                            set(
                                PopupViewData.PopupViewDataType.SELECTED_TAB,
                                DefaultTab.BEST_PRICE
                            )
                        } else if (productSearch != null) {
                            set(
                                PopupViewData.PopupViewDataType.SELECTED_TAB,
                                DefaultTab.ALTERNATIVE_PRODUCTS
                            )
                        }
                        // The optional entries are set only when present, so the view gets no key
                        // at all rather than a null value.
                        if (productInfo != null) set(
                            PopupViewData.PopupViewDataType.PRODUCT_INFO,
                            productInfo
                        )
                        if (productComparison != null) set(
                            PopupViewData.PopupViewDataType.PRODUCT_COMPARISON,
                            productComparison
                        )
                        if (productSearch != null) set(
                            PopupViewData.PopupViewDataType.PRODUCT_SEARCH,
                            productSearch
                        )
                    },
                    onAction = { viewAction ->
                        when (viewAction) {
                            is ViewAction.CopyCode -> {
                                // The copied code is passed into the re-shown FAB as
                                // COPIED_COUPON. Closing the full popup instead calls
                                // showDiscoveryPopup without it, so the default empty value
                                // applies there.
                                val coupon = viewAction.code
                                fabMessageShown = false
                                val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Comparison)
                                builder.name = "copy_code"
                                addBrandDomain(builder)
                                addCouponsAvailable(builder)
                                addCode(builder, coupon)
                                Analytics.trackEvent(builder, true)
                                // The FAB is shown again before the Positive transition is
                                // applied, so this FAB still appears after the transition call.
                                showDiscoveryPopup(
                                    display,
                                    couponList,
                                    productComparison,
                                    productSearch,
                                    productInfo,
                                    coupon
                                )
                                // The coupon-list copy event is logged only for a non-empty code,
                                // unlike the comparison copy_code event above, which is always
                                // sent.
                                if (coupon.isNotEmpty()) {
                                    logCouponListCopyCodeEvent(coupon)
                                }
                                transitionHandler?.applyTransition(
                                    this@ShowProductsDiscoveryNode,
                                    TreeTransition.Positive
                                )
                            }

                            is ViewAction.GoToSite -> {
                                val url = viewAction.url
                                val productId = viewAction.productId
                                // The product event is logged only when the action carries a
                                // product id; the link is followed either way if a context is
                                // available.
                                if (productId != null) {
                                    with(ComparisonAnalytics) { logGoToProductEvent(productId) }
                                }
                                // The link is followed only when a Context is stored and the
                                // machine is set. The current URL is read again from stateValues
                                // here, not taken from the captured currentUrl.
                                val followerContext = machine?.stateValues?.get(TreeInventoryType.CONTEXT) as Context?
                                if (followerContext != null && machine != null) {
                                    val follower = machine?.stateValues?.get(TreeInventoryType.URL_FOLLOWER) as UrlFollower?
                                    follower?.follow(
                                        followerContext,
                                        machine?.stateValues?.get(TreeInventoryType.CURRENT_URL) as String?
                                            ?: "",
                                        url,
                                        Deps.sdkConfig.value
                                    )
                                }
                                // The full popup is dismissed and the Positive transition applied
                                // even when no context or follower was found and no link was
                                // opened.
                                display.dismiss()
                                transitionHandler?.applyTransition(
                                    this@ShowProductsDiscoveryNode,
                                    TreeTransition.Positive
                                )
                            }

                            is ViewAction.ShowExtraSavings -> {
                                // Extra savings only logs an analytics event; it applies no
                                // transition and leaves the popup open.
                                val productId = viewAction.productId
                                val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Comparison)
                                builder.name = "add_extra_savings"
                                addBrandDomain(builder)
                                addProductName(builder)
                                addProductBarcode(builder)
                                addProductId(builder, productId)
                                Analytics.trackEvent(builder, true)
                            }

                            is ViewAction.TabSelected -> {
                                // Tab switches are only tracked; they change no stored state.
                                trackTabSwitch(viewAction.tab)
                            }

                            is ViewAction.StartAutoApply -> {
                            }
                            else -> {

                            }
                        }
                    },
                    onDismissAction = {
                        showDiscoveryPopup(
                            display,
                            couponList,
                            productComparison,
                            productSearch,
                            productInfo
                        )
                    }
                )

            },
            onDismissAction = {
                machine?.stateValues?.put(TreeInventoryType.FAB_POSITION_DATA, fabPositionData)
            },
            data = PopupViewData().apply {
                set(
                    PopupViewData.PopupViewDataType.FAB_POSITION_CALLBACK,
                    {
                        // The move callback logs the move and stores the captured fabPositionData
                        // instance back under FAB_POSITION_DATA, so the next showDiscoveryPopup
                        // call reads this same object.
                        trackMove(false)
                        machine?.let {
                            it.stateValues[TreeInventoryType.FAB_POSITION_DATA] = fabPositionData
                        }
                    }
                )
                set(PopupViewData.PopupViewDataType.FAB_POSITION_DATA, fabPositionData)
                set(PopupViewData.PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE, !fabMessageShown)
                set(PopupViewData.PopupViewDataType.CURRENT_URL, currentUrl)
                set(PopupViewData.PopupViewDataType.COPIED_COUPON, copiedCoupon)
                set(PopupViewData.PopupViewDataType.COUPON_LIST, couponList)
                // These optional entries follow the same rule as in the full popup: each is added
                // only when the matching data is non-null.
                if (productInfo != null) set(PopupViewData.PopupViewDataType.PRODUCT_INFO, productInfo)
                if (productComparison != null) set(PopupViewData.PopupViewDataType.PRODUCT_COMPARISON, productComparison)
                if (productSearch != null) set(PopupViewData.PopupViewDataType.PRODUCT_SEARCH, productSearch)
            }
        )
    }
}
