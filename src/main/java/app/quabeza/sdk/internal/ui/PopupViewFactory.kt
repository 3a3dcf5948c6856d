/*
 * Builds the window overlay for each popup type and returns it, with its layout params, in a
 * PopupView. The three FAB types are handed to their own view classes, which create both the view
 * and its params. Every other type gets a full-window ComposeView whose content is built from
 * values looked up in the popup data, with defaults for missing ones. The bottom window inset from
 * the companion helper is passed to each full-window content. Only the trying-coupons popup
 * returns an update action, which the caller can invoke later with fresh data.
 */
package app.quabeza.sdk.internal.ui

import android.graphics.PixelFormat
import android.os.Build
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.domain.model.Coupon
import app.quabeza.sdk.internal.domain.model.ProductComparison
import app.quabeza.sdk.internal.domain.model.ProductSearch
import app.quabeza.sdk.internal.ui.PopupViewData.PopupViewDataType
import app.quabeza.sdk.internal.ui.viewmodel.CurrencyUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * Factory for popup views.
 *
 * @property viewCache Thread-safe map held by the factory
 */
internal class PopupViewFactory() {

    companion object {
        /** Height taken from the current window insets; 0 below API 30. */
        internal fun getWindowInsetsHeight(windowManager: WindowManager): Int {
            // currentWindowMetrics exists only from API 30, so older devices get 0 and every
            // content is laid out without an inset.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val metrics = windowManager.currentWindowMetrics
                val insets = metrics.windowInsets
                insets.bottomInset()
            } else {
                0
            }
        }
    }

    @JvmField
    val viewCache = ConcurrentHashMap<Any, Any>()

    /**
     * Builds the overlay for a popup type. FAB types become a draggable floating button; the
     * others fill the window. A tap or the main button reports onAction, the close icon (or the
     * button that gives up) onDismissAction, and the list's close icon also onClose.
     */
    @Suppress("UNCHECKED_CAST")
    fun createView(
        type: PopupViewType,
        data: PopupViewData?,
        windowManager: WindowManager,
        onDisplay: () -> Unit,
        onAction: (Any?) -> Unit,
        onDismissAction: () -> Unit,
        onClose: () -> Unit,
    ): PopupView {
        val context = Deps.context
        // A null data argument becomes an empty PopupViewData, so every lookup below falls back to
        // its default.
        val viewData = data ?: PopupViewData()
        // Only the three FAB types produce a fab view; all other types fall through to the Compose
        // path.
        val fab = when (type) {
            PopupViewType.FabMessageAutoApply -> FabAutoApplyView(context)
            PopupViewType.FabMessageCopyCode -> FabCopyCodeView(context)
            PopupViewType.FabMessageProductDiscovery -> FabProductCompareView(context)
            else -> null
        }
        if (fab != null) {
            // The same params instance goes to the fab view and into the returned PopupView; FABs
            // never get an update action.
            val params = QuabezaFabView.createLayoutParams(windowManager, viewData)
            val view = fab.createFabMessageView(viewData, params, windowManager, onDisplay, onAction, onDismissAction)
            return PopupView(view, params, null)
        }

        val bottomInset = getWindowInsetsHeight(windowManager)
        val composeView = ComposeView(context)
        // Example: a total of 12.5 gives "12.5"; with a currency symbol that string goes through
        // formatPrice, otherwise it is used as is. A missing total gives "0".
        val savings = viewData.getData<Number>(PopupViewDataType.TOTAL_SAVINGS)?.toString() ?: "0"
        val savingsText = viewData.getData<String>(PopupViewDataType.CURRENCY_SYMBOL)
            ?.let { symbol -> with(CurrencyUtils) { savings.formatPrice(symbol) } } ?: savings
        var updateAction: ((PopupViewData) -> Unit)? = null
        val content: @Composable () -> Unit = when (type) {
            PopupViewType.AutoApplyTryingCoupons -> {
                val tryingView = TryingCouponsView(context)
                // The update action is applied once to the initial data so the view starts filled,
                // and it is kept for later updates.
                updateAction = TryingCouponsUpdateAction(tryingView).also { it(viewData) }
                val lambda = TryingCouponsCreateLambda(tryingView, bottomInset, { onAction(Unit) }, onDismissAction)
                ({ lambda() })
            }
            PopupViewType.AutoApplyStopAndApplyConfirmation -> {
                // Here the dismiss callback comes before the action callback, unlike the
                // neighbouring branches.
                val lambda = ThemedStopAndApplyLambda(bottomInset, savingsText, { onDismissAction() }, { onAction(Unit) })
                ({ lambda.invoke() })
            }
            PopupViewType.AutoApplyApplyBestCoupon -> {
                val wrapper = ApplyBestCouponThemeWrapper(savingsText, bottomInset, { onAction(Unit) }, onDismissAction)
                ({ wrapper() })
            }
            PopupViewType.AutoApplyNoSavingsFound -> {
                val content = NoSavingsFoundView.CreateViewContent(bottomInset, { onAction(Unit) }, onDismissAction)
                ({ content.Content() })
            }
            else -> {
                // Coupon lists, product discovery and any other unmatched type land here. The
                // inset is passed as count, and closing runs onDismissAction and then onClose.
                val expanded = ExpandedFabViewContent(
                    view = ExpandedFabView(context).also { it.view = composeView },
                    couponList = viewData.getData<List<Coupon>>(PopupViewDataType.COUPON_LIST) ?: emptyList(),
                    autoApply = viewData.getData<Boolean>(PopupViewDataType.AUTO_APPLY_AVAILABLE) ?: false,
                    currentUrl = viewData.getData<String>(PopupViewDataType.CURRENT_URL) ?: "",
                    productComparison = viewData.getData<ProductComparison>(PopupViewDataType.PRODUCT_COMPARISON)
                        ?: ProductComparison(null, null, emptyList()),
                    productInfo = viewData.getData<ProductInfo>(PopupViewDataType.PRODUCT_INFO),
                    productSearch = viewData.getData<ProductSearch>(PopupViewDataType.PRODUCT_SEARCH) ?: ProductSearch(emptyList()),
                    defaultTab = viewData.getData<DefaultTab>(PopupViewDataType.SELECTED_TAB) ?: DefaultTab.COUPONS,
                    title = viewData.getData<String>(PopupViewDataType.PROGRAM_NAME) ?: "",
                    count = bottomInset,
                    onAction = onAction,
                    onDismiss = {
                        onDismissAction()
                        onClose()
                    },
                )
                ({ expanded.invoke() })
            }
        }
        // The composition is disposed when the view is detached from the window, for example when
        // it is removed from the WindowManager.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        // A view added straight to the WindowManager has no owners in its view tree, so they are
        // taken from the context. If the context does not implement both interfaces, these casts
        // throw ClassCastException.
        composeView.setViewTreeSavedStateRegistryOwner(context as SavedStateRegistryOwner)
        composeView.setViewTreeLifecycleOwner(context as LifecycleOwner)
        composeView.setContent(content)
        // A full-window accessibility overlay that never takes focus, with a translucent format so
        // that areas the content leaves empty stay see-through.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT,
        )
        return PopupView(composeView, params, updateAction)
    }
}
