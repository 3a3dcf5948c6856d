/*
 * Holds a demand's redirect, root domain and snooze or last-use state.
 */
package app.quabeza.sdk.internal.domain.model

import java.time.LocalDateTime

internal data class Demand(
    val redirectUrl:         String,
    val rootDomain:          String,
    val countryCode:         String?,
    val brandImageUrl:       String?,
    val snoozeTime:          LocalDateTime?,
    val lastUseTime:         LocalDateTime?,
    val snoozeCount:         Int,
){
    val regex by lazy { Regex("^(?:https?://(?:www\\.)?)?(.*\\.)?"+Regex.escape(rootDomain)+".*", setOf(RegexOption.IGNORE_CASE)) }
}
