/*
 * Closed set of user actions a view can emit; because the class is sealed, a when over ViewAction
 * can cover every case without an else branch.
 */
package app.quabeza.sdk.internal.ui

internal sealed class ViewAction {
    data class TabSelected(val tab: SelectedTab) : ViewAction()
    data class GoToSite(val url: String, val productId: String? = null) : ViewAction()
    data class GoToAlternateSite(val url: String, val productId: String? = null) : ViewAction()
    data class CopyCode(val code: String) : ViewAction()
    data object StartAutoApply : ViewAction()
    data class ShowExtraSavings(val productId: String) : ViewAction()
}
