/*
 * Turns a numeric price string into a currency string laid out for the default locale, or into
 * plain text when that fails.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

internal object CurrencyUtils {

    /**
     * Non-numeric text, or a currency code that makes Currency.getInstance throw inside
     * runCatching, yields the fallback; for example "abc" with "USD" gives "abc USD".
     */
    fun String.formatPrice(currencyCode: String): String {
        val price = this
        return runCatching {
            val number = price.toDoubleOrNull()
            number?.let {
                val formatter = NumberFormat.getCurrencyInstance(Locale.getDefault()).apply {
                    currency = Currency.getInstance(currencyCode)
                }
                formatter.format(it)
            }
        }.getOrNull() ?: "$price $currencyCode"
    }
}
