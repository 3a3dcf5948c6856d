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
import app.quabeza.sdk.internal.analytics.logFabMoveEvent
import app.quabeza.sdk.internal.analytics.logFabShowEvent
import app.quabeza.sdk.internal.analytics.logTabSwitchEvent
import app.quabeza.sdk.internal.domain.browsers.UrlFollower
import app.quabeza.sdk.internal.domain.model.ProductComparison
import app.quabeza.sdk.internal.ui.DefaultTab
import app.quabeza.sdk.internal.ui.FabPositionData
import app.quabeza.sdk.internal.ui.PopupDisplay
import app.quabeza.sdk.internal.ui.PopupViewData
import app.quabeza.sdk.internal.ui.PopupViewData.PopupViewDataType
import app.quabeza.sdk.internal.ui.PopupViewType
import app.quabeza.sdk.internal.ui.ViewAction

/**
 * Shows the copy-code FAB for the coupons in the machine's state and swaps between the FAB and the
 * coupon list until a code is copied or a site is opened.
 */
class ShowCopyCodeNode : UiTreeNode() {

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
   * Dismisses only the two views this node shows; any other popup type stays up.
   */
  override suspend fun pause() = executeInMainScope {
    val area = machine?.stateValues?.get(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?
    val viewType = area?.currentType
    if (
      viewType == PopupViewType.CouponsWithoutAutoApply
      || viewType == PopupViewType.FabMessageCopyCode
    ) {
      area?.dismiss()
    }
  }

  var isCodeCopied = false

  fun isCheckoutPage(): Boolean {
    val m = machine ?: return false
    // Only a stored Boolean true counts; a missing or non-Boolean value reads as not a checkout
    // page.
    return m.stateValues[TreeInventoryType.IS_CHECKOUT_PAGE] == true
  }

  companion object {
    private fun showFabView(
      node: ShowCopyCodeNode,
      area: PopupDisplay?,
      coupons: List<*>,
      url: String? = null,
      copiedCoupon: String = ""
    ) {
      val lastDomain =
        node.machine?.stateValues?.get(TreeInventoryType.LAST_COPY_CODE_DOMAIN) as String?
      node.isCodeCopied =
        url != null && lastDomain != null && lastDomain == getBaseDomain(url)

      val position =
        node.machine?.stateValues?.get(TreeInventoryType.FAB_POSITION_DATA) as FabPositionData?
          ?: FabPositionData()

      logFabShowEvent(node, FabType.CODES, node.isCheckoutPage())

      area?.let {
        it.show(
          view = PopupViewType.FabMessageCopyCode,
          payload = PopupViewData().apply {
            // Writes back the same FabPositionData instance that was handed to the view.
            values[PopupViewDataType.FAB_POSITION_CALLBACK] = {
              logFabMoveEvent(node, node.isCheckoutPage())
              node.machine?.stateValues?.set(TreeInventoryType.FAB_POSITION_DATA, position)
            }
            values[PopupViewDataType.COUPON_LIST] = coupons
            values[PopupViewDataType.COPIED_COUPON] = copiedCoupon
            values[PopupViewDataType.FAB_POSITION_DATA] = position
            values[PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE] = !node.isCodeCopied
          },
          onCopied = {
            if (!node.isCodeCopied) {
              node.isCodeCopied = true
              // Records the domain so later FAB views on the same base domain skip the message.
              // When url is null, no domain is stored.
              url?.let { u -> getBaseDomain(u) }?.let { d ->
                node.machine?.stateValues?.put(TreeInventoryType.LAST_COPY_CODE_DOMAIN, d)
              }
            }
          },
          onClose = {
            node.machine?.stateValues?.put(TreeInventoryType.FAB_POSITION_DATA, position)
          },
          onViewAction = {
            logFabShowEvent(node, FabType.CODES, node.isCheckoutPage())
            showCouponFoundView(node, area, coupons)
          })
      }
    }

    private fun showCouponFoundView(
      node: ShowCopyCodeNode,
      area: PopupDisplay?,
      coupons: List<*>
    ) {
      logCouponListShowEvent(node)
      if (area != null) {
        area.show(
          view = PopupViewType.CouponsWithoutAutoApply,
          payload = PopupViewData().apply {
            values[PopupViewDataType.SELECTED_TAB] = DefaultTab.COUPONS
            values[PopupViewDataType.PROGRAM_NAME] =
              Deps.onboardingDecorator.value.programName.value
            values[PopupViewDataType.COUPON_LIST] = coupons
          },
          onClose = {
            logCouponListDismissEvent(node)
            showFabView(node, area, coupons)
          },
          onViewAction = { action ->
            when (action) {
              is ViewAction.GoToSite -> {
                val to = action.url
                action.productId?.let { ComparisonAnalytics.logGoToProductEvent(node, it) }
                openSite(node, to, area)
              }

              is ViewAction.GoToAlternateSite -> {
                val to = action.url
                // The alternatives click event is logged only for entries with a product id.
                if (action.productId != null) {
                  val builder =
                    AnalyticsEvent.Builder(AnalyticsName.EventCategory.Alternatives)
                  builder.name = "product_click"
                  addBrandDomain(node, builder)
                  addProductBarcode(node, builder)
                  addProductName(node, builder)
                  val comparison =
                    node.machine?.stateValues?.get(TreeInventoryType.PRODUCT_COMPARE_DATA) as ProductComparison?
                  builder.params["product_comparison_available"] =
                    comparison?.products?.isNotEmpty() == true
                  Analytics.logEvent(builder, true)
                }
                openSite(node, to, area)
              }

              is ViewAction.CopyCode -> {
                node.isCodeCopied = false

                // url is omitted, so isCodeCopied stays false and onCopied stores no domain; only
                // the copied code is passed on.
                showFabView(
                  node = node,
                  area = area,
                  coupons = coupons,
                  copiedCoupon = action.code
                )

                // An empty code still reopens the FAB and transitions, but is not logged.
                if (action.code.isNotEmpty()) {
                  logCouponListCopyCodeEvent(node, action.code)
                }

                node.transitionHandler?.applyTransition(
                  node,
                  TreeTransition.Positive
                )
              }

              is ViewAction.TabSelected -> logTabSwitchEvent(node, action.tab)
            }
          })
      }
    }

    fun openSite(node: ShowCopyCodeNode, url: String?, area: PopupDisplay) {
      node.machine?.let {
        val ctx = it.stateValues[TreeInventoryType.CONTEXT] as Context?
        if (ctx != null) {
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
      // Dismiss and transition run even when there is no context or url follower, so the node
      // always leaves the popup state.
      area.dismiss()
      node.transitionHandler?.applyTransition(node, TreeTransition.Positive)
    }
  }
}
