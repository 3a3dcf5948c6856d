/*
 * Shows a floating coupon button over the current page and, when the button is tapped, a coupon
 * list popup; closing that list brings the button back. The popup display, coupon list, current
 * URL, button position and last copy-code domain all come from the machine's shared `stateValues`,
 * and the node writes the position and domain back there. Copying a code shows the button again
 * with that code and applies a positive transition. Opening a site from the list follows the URL,
 * dismisses the popup and also applies a positive transition.
 */
package app.quabeza.sdk.internal.domain.machine.states

import android.content.Context
import app.quabeza.sdk.external.getBaseDomain
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.analytics.Analytics
import app.quabeza.sdk.internal.analytics.AnalyticsEvent
import app.quabeza.sdk.internal.analytics.AnalyticsName
import app.quabeza.sdk.internal.analytics.ComparisonAnalytics
import app.quabeza.sdk.internal.analytics.FabType
import app.quabeza.sdk.internal.analytics.addBrandDomain
import app.quabeza.sdk.internal.analytics.addProductBarcode
import app.quabeza.sdk.internal.analytics.addProductName
import app.quabeza.sdk.internal.analytics.logCouponListCopyCodeEvent
import app.quabeza.sdk.internal.analytics.logCouponListDismissEvent
import app.quabeza.sdk.internal.analytics.logCouponListShowEvent
import app.quabeza.sdk.internal.analytics.trackMove
import app.quabeza.sdk.internal.analytics.trackShow
import app.quabeza.sdk.internal.analytics.trackTabSwitch
import app.quabeza.sdk.internal.domain.browsers.UrlFollower
import app.quabeza.sdk.internal.domain.model.ProductComparison
import app.quabeza.sdk.internal.ui.DefaultTab
import app.quabeza.sdk.internal.ui.FabPositionData
import app.quabeza.sdk.internal.ui.PopupDisplay
import app.quabeza.sdk.internal.ui.PopupViewData
import app.quabeza.sdk.internal.ui.PopupViewData.PopupViewDataType
import app.quabeza.sdk.internal.ui.PopupViewType
import app.quabeza.sdk.internal.ui.ViewAction

internal class ShowCopyCodeNode : UiTreeNode() {

  /**
   * Reads its inputs from machine state on the main scope and hands them to `showFabView`, which
   * does all the display work.
   */
  override suspend fun execute() {
    executeInMainScope {
      val area = machine?.stateValues?.get(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?
      val codes =
        (machine?.stateValues?.get(TreeInventoryType.COUPON_LIST) as List<*>? ?: emptyList<Any>())
      val url = machine?.stateValues?.get(TreeInventoryType.CURRENT_URL) as String?

      showFabView(
        node = this@ShowCopyCodeNode,
        area = area,
        coupons = codes,
        url = url
      )
    }
  }

  /**
   * Only dismisses the popup when it is one of the two views this node shows, so a popup opened by
   * any other view type stays up.
   */
  override suspend fun pause() = executeInMainScope {
    val area = machine?.stateValues?.get(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?
    val viewType = area?.currentPopup?.first
    if (
      viewType == PopupViewType.CouponsWithoutAutoApply
      || viewType == PopupViewType.FabMessageCopyCode
    ) {
      area?.dismiss()
    }
  }

  /**
   * True once the button's message has been displayed for the current base domain. `showFabView`
   * reads it to set `FAB_SHOULD_DISPLAY_MESSAGE`.
   */
  var isCodeCopied = false

  fun isCheckoutPage(): Boolean {
    // Comparing with `true` treats a missing or non-Boolean value as not a checkout page.
    return machine?.stateValues?.get(TreeInventoryType.IS_CHECKOUT_PAGE) == true
  }

  companion object {
    /**
     * Shows the button popup; tapping it opens the coupon list through `showCouponFoundView`.
     */
    private fun showFabView(
      node: ShowCopyCodeNode,
      area: PopupDisplay?,
      coupons: List<*>,
      url: String? = null,
      copiedCoupon: String = ""
    ) {
      // Suppresses the message when the stored domain equals the current URL's base domain. For
      // example, if `LAST_COPY_CODE_DOMAIN` and `getBaseDomain(url)` are the same string, the flag
      // becomes true and the message is hidden. Callers that pass no URL always get false, so the
      // message is shown.
      val lastDomain =
        node.machine?.stateValues?.get(TreeInventoryType.LAST_COPY_CODE_DOMAIN) as String?
      node.isCodeCopied =
        url != null && lastDomain != null && lastDomain == getBaseDomain(url)

      // A default `FabPositionData` is used when no position has been stored yet.
      val position =
        node.machine?.stateValues?.get(TreeInventoryType.FAB_POSITION_DATA) as FabPositionData?
          ?: FabPositionData()

      node.trackShow(FabType.CODES, node.isCheckoutPage())

      area?.let {
        it.show(
          type = PopupViewType.FabMessageCopyCode,
          data = PopupViewData().apply {
            // When the button is moved, this logs a move event and writes the position captured at
            // show time into state.
            values[PopupViewDataType.FAB_POSITION_CALLBACK] = {
              node.trackMove(node.isCheckoutPage())
              node.machine?.stateValues?.set(TreeInventoryType.FAB_POSITION_DATA, position)
            }
            values[PopupViewDataType.COUPON_LIST] = coupons
            values[PopupViewDataType.COPIED_COUPON] = copiedCoupon
            values[PopupViewDataType.FAB_POSITION_DATA] = position
            values[PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE] = !node.isCodeCopied
          },
          onDisplay = {
            if (!node.isCodeCopied) {
              // Marks the message as shown. When a URL is known, it also stores that URL's base
              // domain so later shows on the same domain skip the message.
              node.isCodeCopied = true
              url?.let { u -> getBaseDomain(u) }?.let { d ->
                node.machine?.stateValues?.put(TreeInventoryType.LAST_COPY_CODE_DOMAIN, d)
              }
            }
          },
          onCloseAction = {
            node.machine?.stateValues?.put(TreeInventoryType.FAB_POSITION_DATA, position)
          },
          onAction = {
            node.trackShow(FabType.CODES, node.isCheckoutPage())
            showCouponFoundView(node, area, coupons)
          })
      }
    }

    /**
     * Logs the list-show event even when `area` is null. The list opens on the coupons tab with
     * the onboarding program name, and closing it shows the button again without a URL.
     */
    private fun showCouponFoundView(
      node: ShowCopyCodeNode,
      area: PopupDisplay?,
      coupons: List<*>
    ) {
      node.logCouponListShowEvent()
      if (area != null) {
        area.show(
          type = PopupViewType.CouponsWithoutAutoApply,
          data = PopupViewData().apply {
            values[PopupViewDataType.SELECTED_TAB] = DefaultTab.COUPONS
            values[PopupViewDataType.PROGRAM_NAME] =
              Deps.onboardingDecorator.value.programName
            values[PopupViewDataType.COUPON_LIST] = coupons
          },
          onCloseAction = {
            node.logCouponListDismissEvent()
            showFabView(node, area, coupons)
          },
          onAction = { action ->
            when (action) {
              is ViewAction.GoToSite -> {
                val to = action.url
                // The product event is logged only when the action carries a product id; the site
                // is opened in either case.
                action.productId?.let { with(ComparisonAnalytics) { node.logGoToProductEvent(it) } }
                openSite(node, to, area)
              }

              is ViewAction.GoToAlternateSite -> {
                val to = action.url
                // The alternatives click is tracked only for product actions.
                // `product_comparison_available` is true only when stored comparison data has at
                // least one offer.
                if (action.productId != null) {
                  val builder =
                    AnalyticsEvent.Builder(AnalyticsName.EventCategory.Alternatives)
                  builder.name = "product_click"
                  node.addBrandDomain(builder)
                  node.addProductBarcode(builder)
                  node.addProductName(builder)
                  val comparison =
                    node.machine?.stateValues?.get(TreeInventoryType.PRODUCT_COMPARE_DATA) as ProductComparison?
                  builder.payload["product_comparison_available"] =
                    comparison?.productOffers?.isNotEmpty() == true
                  Analytics.trackEvent(builder, true)
                }
                openSite(node, to, area)
              }

              is ViewAction.CopyCode -> {
                // Cleared before the button is shown again. Because no URL is passed,
                // `showFabView` recomputes it as false, and the message is shown with the copied
                // code.
                node.isCodeCopied = false

                showFabView(
                  node = node,
                  area = area,
                  coupons = coupons,
                  copiedCoupon = action.code
                )

                // An empty code is shown on the button but never logged.
                if (action.code.isNotEmpty()) {
                  node.logCouponListCopyCodeEvent(action.code)
                }

                node.transitionHandler?.applyTransition(
                  node,
                  TreeTransition.Positive
                )
              }

              is ViewAction.TabSelected -> node.trackTabSwitch(action.tab)

              else -> {}
            }
          })
      }
    }

    /**
     * The URL is followed only when both a context and a target URL exist, and the current URL
     * falls back to an empty string. The popup is dismissed and the transition applied even if
     * nothing was followed.
     */
    fun openSite(node: ShowCopyCodeNode, url: String?, area: PopupDisplay) {
      node.machine?.let {
        val ctx = it.stateValues[TreeInventoryType.CONTEXT] as Context?
        if (ctx != null && url != null) {
          val urlFollower =
            node.machine?.stateValues?.get(TreeInventoryType.URL_FOLLOWER) as UrlFollower?
          urlFollower?.follow(
            ctx = ctx,
            from = node.machine?.stateValues?.get(TreeInventoryType.CURRENT_URL) as String? ?: "",
            to = url,
            sdkConfig = Deps.sdkConfig.value
          )
        }
      }
      area.dismiss()
      // Applied after the dismiss, so the next node starts with this node's popup already closed.
      node.transitionHandler?.applyTransition(node, TreeTransition.Positive)
    }
  }
}
