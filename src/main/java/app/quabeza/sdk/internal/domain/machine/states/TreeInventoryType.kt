package app.quabeza.sdk.internal.domain.machine.states

/**
 * Keys for TreeInventory. Each key holds at most one value per cache.
 */
enum class TreeInventoryType {
    CONTEXT,
    CURRENT_URL,
    LAST_COPY_CODE_DOMAIN,
    POPUP_DISPLAY,
    WEB_VIEW,
    COUPON_LIST,
    URL_FOLLOWER,
    FAB_POSITION_DATA,
    PAGE_INFO,
    PRODUCT_COMPARE_DATA,
    PRODUCT_SEARCH_DATA,
    ALREADY_SHOW_PRODUCT_MESSAGES,
    REDIRECT_CLAIMED
}
