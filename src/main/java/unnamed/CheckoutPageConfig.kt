package unnamed

data class CheckoutPageConfig(
    val brandDomain: String,
    val brandName: String,
    val imageUrl: String?,
    val delayAfterCouponMs: Int?,
    val delayBetweenCouponMs: Int?,
    val reloadOnApply: Boolean?,
    val reloadOnRemove: Boolean?,
    val selectorCouponApplyButton: String?,
    val selectorCouponError: String?,
    val selectorCouponInput: String?,
    val selectorCouponRemoveButton: String?,
    val selectorClickBeforeStart: String?,
    val selectorCouponSuccess: String?,
    val selectorOrderTotalElement: String?,
)
