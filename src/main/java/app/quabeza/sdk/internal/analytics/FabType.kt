/*
 * Lists the floating button kinds, each paired with a fixed lowercase string name.
 */
package app.quabeza.sdk.internal.analytics

/**
 * Фабы
 **/
internal enum class FabType(val fabTypeName: String) {
    COMPARISON("comparison"),
    COMPARISON_LOWEST_PRICE("comparison_lowest_price"),
    CODES("codes"),
    ALTERNATIVES("alternatives"),
    AUTO_APPLY("auto_apply")
}
