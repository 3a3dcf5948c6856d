/*
 * Builds the expanded popup from three view models (coupons, best price and alternate products),
 * each created in the ExpandedFabView's store from the data passed in. Their uiState values go to
 * sdkPopup, and user actions either become ViewAction values sent to onExtraClick or are forwarded
 * to view model methods. The store belongs to the view, so each factory only runs when no view
 * model of that type is stored yet. Later changes to the arguments therefore do not rebuild a view
 * model.
 */
package app.quabeza.sdk.internal.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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

@Composable
internal fun ExpandedFabContent(
    view: ExpandedFabView,
    coupons: List<Coupon>,
    productId: String,
    comparison: ProductComparison,
    productInfo: ProductInfo,
    productSearch: ProductSearch,
    onViewAction: (action: ViewAction) -> Unit,
    initialTab: DefaultTab,
    title: String,
    savingsCount: Int,
    onExtraClick: (action: ViewAction) -> Unit,
    onDismiss: () -> Unit,
    onClose: () -> Unit,
) {

    // View model callbacks are kept in State so the lambdas below always reach the current view model
    val couponsViewModel: CouponsViewModel = viewModel(
        viewModelStoreOwner = view,
        factory = CouponsViewModelFactory(coupons, false),
    )
    val onCouponsListCouponClick = rememberUpdatedState(
        remember(couponsViewModel) { couponsViewModel::onCouponClick }
    )

    // The factory gets the coupon list as well as the product data, so best-price results can
    // refer to the same coupons shown in the coupons tab.
    val bestPriceViewModel: BestPriceViewModel = viewModel(
        viewModelStoreOwner = view,
        factory = BestPriceViewModelFactory(
            productId,
            comparison,
            productInfo,
            coupons,
        ),
    )
    val onBestPriceCouponClick = rememberUpdatedState(
        remember(bestPriceViewModel) { bestPriceViewModel::onCouponClick }
    )
    val alternateProductsViewModel: AlternateProductsViewModel = viewModel(
        viewModelStoreOwner = view,
        factory = AlternateProductsViewModelFactory(productSearch),
    )
    SdkTheme {
        // The caller's DefaultTab maps one to one onto the popup's SelectedTab, and this local
        // name shadows the parameter inside SdkTheme.
        val initialTab = when (initialTab) {
            DefaultTab.COUPONS -> SelectedTab.Coupons
            DefaultTab.BEST_PRICE -> SelectedTab.BestPrice
            DefaultTab.ALTERNATIVE_PRODUCTS -> SelectedTab.AlternativeProducts
        }
        // Keying on onExtraClick gives sdkPopup the same lambda instances across recompositions
        // until that callback itself changes.
        val onTabSelected = remember(onExtraClick) {
            { page: SelectedTab -> onExtraClick(ViewAction.TabSelected(page)) }
        }
        // Coupon clicks from the coupons list and from the best-price tab go to different view
        // models, and each gets the coupon code as a String.
        val onCouponClick = remember(onCouponsListCouponClick) {
            { code: String -> onCouponsListCouponClick.value(code) }
        }
        val bestPriceCouponClick = remember(onBestPriceCouponClick) {
            { code: String -> onBestPriceCouponClick.value(code) }
        }
        val onCopyCode = remember(onExtraClick) {
            { id: String? -> if (id != null) onExtraClick(ViewAction.CopyCode(id)) }
        }
        val onGoToSite = remember(onExtraClick) {
            { url: String, product: String? -> onExtraClick(ViewAction.GoToSite(url, product)) }
        }
        val onGoToAlternateSite = remember(onExtraClick) {
            { url: String, product: String? ->
                onExtraClick(ViewAction.GoToAlternateSite(url, product))
            }
        }
        val showExtras = remember(onExtraClick) {
            { product: String ->
                onExtraClick(ViewAction.ShowExtraSavings(product))
            }
        }
        // Only uiState objects and callbacks are passed down, so SdkPopup never holds the view
        // models themselves.
        SdkPopup(
            title = title,
            couponsUiStateFlow = couponsViewModel.uiState,
            bestPriceContentUiStateFlow = bestPriceViewModel.uiState,
            alternateProductsUiStateFlow = alternateProductsViewModel.uiState,
            selectedTab = initialTab,
            extraCount = savingsCount,
            onAlternatesTabShown = {},
            onTabSelected = onTabSelected,
            onCouponsListCouponClick = onCouponClick,
            onBestPriceCouponClick = bestPriceCouponClick,
            onCouponCopied = onCopyCode,
            onGoToSite = onGoToSite,
            onGoToAlternateProduct = onGoToAlternateSite,
            onShowExtraSavings = showExtras,
            onClose = onClose,
        )
    }
}
