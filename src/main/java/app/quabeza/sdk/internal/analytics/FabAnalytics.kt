/*
 * Reports floating-button events in the Fab category. Each public TreeNode extension picks an
 * event name, and trackFabEvent adds the checkout flag and an optional fab type. sendEvent then
 * builds the event and passes it to Analytics.trackEvent with true. Only trackShow also attaches a
 * first-time flag and then marks it.
 */
package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.domain.machine.states.TreeNode
import app.quabeza.sdk.internal.ui.SelectedTab

internal fun TreeNode.trackShow(fabType: FabType, isCheckoutFab: Boolean) = trackFabEvent(
  eventType = "show",
  isCheckoutFab = isCheckoutFab,
  fabType = fabType,
  decorator = {
    it.payload["first_time"] = Analytics.isFirstTimeEvent(AnalyticsName.EventCategory.Fab, "show")
  },
).also {
  // This runs after the event has been built and tracked, so the flag in this event reflects the
  // state before this show.
  Analytics.markFirstTimeEvent(AnalyticsName.EventCategory.Fab, "show")
}

internal fun TreeNode.trackTabSwitch(selectedTab: SelectedTab) {
  // This when is used as an expression with no else, so a new SelectedTab value will not compile
  // until it gets a name here.
  val tab = when (selectedTab) {
    SelectedTab.Coupons -> "coupons"
    SelectedTab.BestPrice -> "best_price"
    SelectedTab.AlternativeProducts -> "alternatives"
  }
  sendEvent(
    eventType = "tab_switch",
  ) { builder ->
    builder.payload["tab"] = tab
  }
}

internal fun TreeNode.trackClick(fabType: FabType, isCheckoutFab: Boolean) = trackFabEvent(
  eventType = "click",
  isCheckoutFab = isCheckoutFab,
  fabType = fabType,
)

internal fun TreeNode.trackMove(isCheckoutFab: Boolean) = trackFabEvent(
  eventType = "move",
  isCheckoutFab = isCheckoutFab,
)

private fun TreeNode.trackFabEvent(
  eventType: String,
  isCheckoutFab: Boolean,
  fabType: FabType? = null,
  decorator: (AnalyticsEvent.Builder) -> Unit = {},
) = sendEvent(eventType) { builder ->
  decorator(builder)
  // These are set after the decorator runs, so their keys overwrite any the decorator wrote.
  builder.setCheckout(isCheckoutFab)
  if (fabType != null) builder.setFabType(fabType)
}

private fun sendEvent(eventType: String, onBuilding: (AnalyticsEvent.Builder) -> Unit) {
  Analytics.trackEvent(
    AnalyticsEvent.Builder(AnalyticsName.EventCategory.Fab)
      .also { it.name = eventType }
      .also { onBuilding(it) },
    true,
  )
}

private fun AnalyticsEvent.Builder.setCheckout(isCheckoutFab: Boolean) {
  payload["checkout"] = isCheckoutFab
}

private fun AnalyticsEvent.Builder.setFabType(fabType: FabType) {
  payload["fab_type"] = fabType.fabTypeName
}
