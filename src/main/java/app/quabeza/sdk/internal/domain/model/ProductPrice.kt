/*
 * Pairs an amount and a currency, both kept as text.
 */
package app.quabeza.sdk.internal.domain.model

data class ProductPrice (
    val amount: String?,
    val currency: String?
) {
    override fun toString(): String {
        // A null prints as "null", e.g. "null EUR".
        return "$amount $currency"
    }
}
