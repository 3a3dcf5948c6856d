package app.quabeza.sdk.internal.domain.model

/**
 * Elements are untyped (List<*>), so readers must check or cast each item.
 */
data class ProductSearch (val productSearchList: List<*>)
