/*
 * Builds the expanded popup from three view models (coupons, best price and alternate products),
 * each created in the ExpandedFabView's store from the data passed in. Their uiState values go to
 * sdkPopup, and user actions either become ViewAction values sent to onExtraClick or are forwarded
 * to view model methods. The store belongs to the view, so each factory only runs when no view
 * model of that type is stored yet. Later changes to the arguments therefore do not rebuild a view
 * model. After composing the popup, a LifecycleEffect runs all three onStart methods together.
 */
package app.quabeza.sdk.internal.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.viewmodel.compose.viewModel

import app.quabeza.sdk.internal.domain.model.Coupon
import app.quabeza.sdk.internal.domain.model.ProductComparison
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
    pageInfo: PageInfoResult,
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
        factory = CouponsViewModelFactory(coupons),
    )
    val couponOnStart = rememberUpdatedState(
        remember(couponsViewModel) { couponsViewModel::onStart }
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
    val bestPriceOnStart = rememberUpdatedState(
        remember(bestPriceViewModel) { bestPriceViewModel::onStart }
    )
    // onViewAction is captured only when the factory first creates the view model, so a different
    // callback passed later does not reach a view model already in the store.
    val alternateProductsViewModel: AlternateProductsViewModel = viewModel(
        viewModelStoreOwner = view,
        factory = AlternateProductsViewModelFactory(pageInfo, onViewAction),
    )
    val alternativesOnStart = rememberUpdatedState(
        remember(alternateProductsViewModel) { alternateProductsViewModel::onStart }
    )
    // loadData is handed to sdkPopup as refresh, and it is read through .value at composition
    // time.
    val onAlternatesTabShown = rememberUpdatedState(
        remember(alternateProductsViewModel) { alternateProductsViewModel::loadData }
    )
    SdkTheme {
        // The caller's DefaultTab maps one to one onto the popup's SelectedTab, and this local
        // name shadows the parameter inside SdkTheme.
        val initialTab = when (initialTab) {
            DefaultTab.Coupons -> SelectedTab.Coupons
            DefaultTab.BestPrice -> SelectedTab.BestPrice
            DefaultTab.AlternativeProducts -> SelectedTab.AlternativeProducts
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
            { id: String -> onExtraClick(ViewAction.CopyCode(id)) }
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
        // Only uiState objects and callbacks are passed down, so sdkPopup never holds the view
        // models themselves.
        sdkPopup(
            sdkTitle = title,
            couponsUiState = couponsViewModel.uiState,
            bestPriceUiState = bestPriceViewModel.uiState,
            alternateProductsUiState = alternateProductsViewModel.uiState,
            initialTab = initialTab,
            savingsCount = savingsCount,
            refresh = onAlternatesTabShown.value,
            onTabSelected = onTabSelected,
            onCouponClick = onCouponClick,
            onBestPriceCouponClick = bestPriceCouponClick,
            onCopyCode = onCopyCode,
            onGoToSite = onGoToSite,
            onGoToAlternateSite = onGoToAlternateSite,
            showExtraProductsForSite = showExtras,
            onDismiss = onDismiss,
            onClose = onClose,
        )
    }
    // The keys are remembered State holders, so this lambda is normally built once; the calls run
    // in the order best price, coupons, alternatives.
    val onStart = remember(bestPriceOnStart, couponOnStart, alternativesOnStart) {
        {
            bestPriceOnStart.value()
            couponOnStart.value()
            alternativesOnStart.value()
        }
    }
    // Only the combined start lambda is passed, and no other lifecycle callback is supplied.
    LifecycleEffect(onStart = onStart)
}
