/*
 * A map that is shared between the nodes that fill in popup values and the views that read them.
 * It is backed by a ConcurrentHashMap, which allows reads and writes from different threads and
 * rejects null values.
 */
package app.quabeza.sdk.internal.ui

import java.util.concurrent.ConcurrentHashMap

/**
 * The values a popup view shows, keyed by type; nodes fill it, views read it.
 */
internal class PopupViewData(
    val values: ConcurrentHashMap<PopupViewDataType, Any> = ConcurrentHashMap(),
) {
    /**
     * The cast is unchecked, so a wrong T fails only where the value is used, with a
     * ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getData(type: PopupViewDataType): T? = values[type] as T?

    operator fun get(type: PopupViewDataType): Any? = values[type]

    /**
     * The value is non-null because the map rejects nulls, and nothing here removes a key.
     */
    operator fun set(type: PopupViewDataType, value: Any) {
        values[type] = value
    }

    /**
     * Each type keys one value; writing a type again replaces the earlier value.
     */
    enum class PopupViewDataType {
        COUPON_LIST,
        FAB_SHOULD_DISPLAY_MESSAGE,
        COPIED_COUPON,
        FAB_POSITION_DATA,
        FAB_POSITION_CALLBACK,
        TOTAL_SAVINGS,
        SELECTED_TAB,
        CURRENCY_SYMBOL,
        PROGRAM_NAME,
        PRODUCT_COMPARISON,
        CURRENT_COUPON_INDEX_BEING_VALIDATED,
        PRODUCT_SEARCH,
        PRODUCT_INFO,
        CURRENT_URL,
        COUPON,
        AUTO_APPLY_AVAILABLE,
        DISMISS_FAB_POSITION_DATA,
    }
}
