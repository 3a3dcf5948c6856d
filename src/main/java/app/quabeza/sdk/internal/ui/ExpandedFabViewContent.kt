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
        // The factory only runs when the store has no CouponsViewModel yet; later recompositions
        // reuse it and ignore changed couponList or autoApply.
        val couponsViewModel: CouponsViewModel = viewModel(
            viewModelStoreOwner = view,
            factory = CouponsViewModelFactory(couponList, autoApply)
        )
        // The lambdas passed below read this state when called, so they always reach the current
        // ViewModel's handler.
        val onCouponsListCouponClick by rememberUpdatedState(couponsViewModel::onCouponClick)

        // This ViewModel shares the store above, and its factory likewise runs only on first
        // creation.
        val bestPriceViewModel: BestPriceViewModel = viewModel(
            viewModelStoreOwner = view,
            factory = BestPriceViewModelFactory(
                currentUrl,
                productComparison,
                productInfo,
                couponList
            )
        )
        val onBestPriceCouponClick by rememberUpdatedState(bestPriceViewModel::onCouponClick)

        val alternativeProductsViewModel: AlternateProductsViewModel = viewModel(
            viewModelStoreOwner = view,
            factory = AlternateProductsViewModelFactory(productSearch)
        )

        SdkTheme {
            // Coupon clicks go to the ViewModels, while every other user event is passed out
            // through onAction.
            sdkPopup(
                title = title,
                couponsUiState = couponsViewModel.uiState,
                bestPriceUiState = bestPriceViewModel.uiState,
                alternativeProductsUiState = alternativeProductsViewModel.uiState,
                defaultTab = when(defaultTab) {
                    DefaultTab.Coupons -> SelectedTab.Coupons
                    DefaultTab.BestPrice -> SelectedTab.BestPrice
                    DefaultTab.AlternativeProducts -> SelectedTab.AlternativeProducts
                },
                totalCoupons = count,
                onTabSelected = { selectedTab -> onAction(ViewAction.TabSelected(selectedTab)) },
                onCheckProduct = { onCouponsListCouponClick(it) },
                onApplyCoupon = { onBestPriceCouponClick(it) },
                onCopyCode = { code -> onAction(ViewAction.CopyCode(code)) },
                onGoToSite = { url, code -> onAction(ViewAction.GoToSite(url, code)) },
                onGoToAlternativeProduct = { url, code -> onAction(ViewAction.GoToAlternateSite(url, code)) },
                onStartAutoApplying = { onAction(ViewAction.StartAutoApply) },
                onShowExtraSavings = { productId -> onAction(ViewAction.ShowExtraSavings(productId)) },
                onDismiss = onDismiss
            )
        }
    }
}
