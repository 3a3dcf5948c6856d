package app.quabeza.sdk.internal.ui

/**
 * Available popup view types
 */
internal sealed class PopupViewType {
    /** FAB message for auto-apply */
    data object FabMessageAutoApply : PopupViewType()
    
    /** FAB message for copying a code */
    data object FabMessageCopyCode : PopupViewType()
    
    /** FAB message for product discovery */
    data object FabMessageProductDiscovery : PopupViewType()
    
    /** Coupons with auto-apply option */
    data object CouponsWithAutoApply : PopupViewType()
    
    /** Coupons without auto-apply option */
    data object CouponsWithoutAutoApply : PopupViewType()
    
    /** Confirmation to stop auto-apply and apply */
    data object AutoApplyStopAndApplyConfirmation : PopupViewType()
    
    /** Auto-apply trying coupons */
    data object AutoApplyTryingCoupons : PopupViewType()
    
    /** Auto-apply applying the best coupon */
    data object AutoApplyApplyBestCoupon : PopupViewType()

    /**
     * Adding or removing a subtype of this sealed class forces every exhaustive when over
     * PopupViewType to change.
     */
    data object AutoApplyNoSavingsFound : PopupViewType()

    /**
     * This is a separate type from FabMessageProductDiscovery. As a data object, its toString is
     * just "ProductDiscovery".
     */
    data object ProductDiscovery : PopupViewType()
}
