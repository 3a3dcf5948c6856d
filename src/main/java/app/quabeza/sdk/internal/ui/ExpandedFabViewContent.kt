/*
 * Builds the Compose content of the expanded FAB window and connects it to the caller. On each
 * composition, invoke obtains three ViewModels from the ExpandedFabView's store, hands their
 * uiState flows to SdkPopup, and maps defaultTab to the initial SelectedTab. User events come back
 * in one of two ways: coupon clicks go into a ViewModel, and other events reach onAction as
 * ViewAction values. Closing calls onDismiss. Implementing the composable function type lets an
 * instance be passed wherever composable content is expected.
 */
package app.quabeza.sdk.internal.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.viewmodel.compose.viewModel
import app.quabeza.sdk.internal.domain.model.Coupon
import app.quabeza.sdk.internal.domain.model.ProductComparison
import app.quabeza.sdk.internal.domain.model.ProductSearch
import app.quabeza.sdk.internal.ui.compose.SdkTheme
import app.quabeza.sdk.internal.ui.viewmodel.AlternateProductsViewModel
import app.quabeza.sdk.internal.ui.viewmodel.AlternateProductsViewModelFactory
import app.quabeza.sdk.internal.ui.viewmodel.BestPriceViewModel
import app.quabeza.sdk.internal.ui.viewmodel.BestPriceViewModelFactory
import app.quabeza.sdk.internal.ui.viewmodel.CouponsViewModel
import app.quabeza.sdk.internal.ui.viewmodel.CouponsViewModelFactory

/** The Compose content of the expanded FAB window. */
internal class ExpandedFabViewContent(
    private val view: ExpandedFabView,
    private val couponList: List<Coupon>,
    private val autoApply: Boolean,
    private val currentUrl: String,
    private val productComparison: ProductComparison,
    private val productInfo: ProductInfo?,
    private val productSearch: ProductSearch,
    private val defaultTab: DefaultTab,
    private val title: String,
    private val count: Int,
    private val onAction: (ViewAction) -> Unit,
    private val onDismiss: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The factory is used only when the store holds no CouponsViewModel yet. Later
        // compositions get the stored instance, so new couponList or autoApply values are not
        // applied to it.
        val couponsViewModel: CouponsViewModel = viewModel(
            viewModelStoreOwner = view,
            factory = CouponsViewModelFactory(couponList, autoApply)
        )
        // SdkPopup receives a lambda that reads this state only when it is called, so a click goes
        // to the handler captured in the latest composition.
        val onCouponsListCouponClick by rememberUpdatedState(couponsViewModel::onCouponClick)

        val bestPriceViewModel: BestPriceViewModel = viewModel(
            viewModelStoreOwner = view,
            factory = BestPriceViewModelFactory(
                currentUrl,
                productComparison,
                productInfo,
                couponList
            )
        )
        // Same pattern as the coupons list: the lambda passed as onBestPriceCouponClick reads this
        // state at click time.
        val onBestPriceCouponClick by rememberUpdatedState(bestPriceViewModel::onCouponClick)

        // Scoped to the same owner as the other two ViewModels, so all three are retained and
        // cleared together with ExpandedFabView's store.
        val alternateProductsViewModel: AlternateProductsViewModel = viewModel(
            viewModelStoreOwner = view,
            factory = AlternateProductsViewModelFactory(productSearch)
        )

        SdkTheme {
            // Apart from the two coupon-click handlers, every event is forwarded as a ViewAction
            // or, for close, to onDismiss. onCouponCopied sends nothing when the code is null.
            SdkPopup(
                title = title,
                couponsUiStateFlow = couponsViewModel.uiState,
                bestPriceContentUiStateFlow = bestPriceViewModel.uiState,
                alternateProductsUiStateFlow = alternateProductsViewModel.uiState,
                selectedTab = when(defaultTab) {
                    // The when has no else branch, so adding a DefaultTab value stops compilation
                    // until that value is mapped here.
                    DefaultTab.COUPONS -> SelectedTab.Coupons
                    DefaultTab.BEST_PRICE -> SelectedTab.BestPrice
                    DefaultTab.ALTERNATIVE_PRODUCTS -> SelectedTab.AlternativeProducts
                },
                extraCount = count,
                onAlternatesTabShown = {},
                onTabSelected = { selectedTab -> onAction(ViewAction.TabSelected(selectedTab)) },
                onCouponsListCouponClick = { onCouponsListCouponClick(it) },
                onBestPriceCouponClick = { onBestPriceCouponClick(it) },
                onCouponCopied = { code -> code?.let { onAction(ViewAction.CopyCode(it)) } },
                onGoToSite = { url, code -> onAction(ViewAction.GoToSite(url, code)) },
                onGoToAlternateProduct = { url, code -> onAction(ViewAction.GoToAlternateSite(url, code)) },
                onStartAutoApply = { onAction(ViewAction.StartAutoApply) },
                onShowExtraSavings = { productId -> onAction(ViewAction.ShowExtraSavings(productId)) },
                onClose = onDismiss
            )
        }
    }
}
