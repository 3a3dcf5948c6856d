/*
 * Holds one coupon: its code, start and end dates, click URL, brand domain and image, homepage
 * flag, description, optional last use and valid country codes.
 */
package app.quabeza.sdk.internal.domain.model

import java.time.LocalDateTime

internal data class Coupon(
    val id:                   String,
    val code:                 String,
    val endDate:              LocalDateTime,
    val startDate:            LocalDateTime,
    val clickUrl:             String,
    val brandDomain:          String,
    val isForHomepage:        Boolean,
    val brandImageUrl:        String?,
    val description:          String,
    val lastUseTime:          LocalDateTime?,
    val validCountriesCodes:  List<String>,
)
