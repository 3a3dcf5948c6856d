package unnamed

import android.net.Uri
import app.quabeza.sdk.internal.data.network.model.toCouponEntity
import app.quabeza.sdk.internal.domain.model.Coupon
import java.net.MalformedURLException
import java.net.URI
import java.net.URL

internal fun DomainDataDto.DomainDataV1Dto.toDomainData(url: String): DomainData? {
    val root = extractDomain(url)
    if (rootDomain != root) return null
    var delayAfterCouponMs = 0
    var delayBetweenCouponMs = 0
    var reloadOnApply = false
    var reloadOnRemove = false
    val selectorCouponApplyButton = mutableSetOf<String>()
    val selectorCouponError = mutableSetOf<String>()
    val selectorCouponInput = mutableSetOf<String>()
    val selectorCouponRemoveButton = mutableSetOf<String>()
    val selectorClickBeforeStart = mutableSetOf<String>()
    val selectorCouponSuccess = mutableSetOf<String>()
    val selectorOrderTotalElement = mutableSetOf<String>()

    // URL rejects input with no known protocol, such as "shop.com/cart"; Uri.parse then supplies
    // the path, and a null path becomes "".
    val path = try {
        URL(url).path
    } catch (e: MalformedURLException) {
        Uri.parse(url).path
    } ?: ""

    checkoutPages
        ?.filter { it.rootDomain == root }
        ?.forEach forEachConfigure@{ config ->
            val checkoutPagePaths = config.path?.split(",") ?: return@forEachConfigure
            if (checkoutPagePaths.isEmpty()) return@forEachConfigure
            checkoutPagePaths.forEach forEachPath@{ checkoutPagePath ->
                if (!path.endsWith(checkoutPagePath)) return@forEachPath
                // With matching delays of 300 and 500 the result is 500; a missing delay counts as
                // 0.
                delayAfterCouponMs = maxOf(delayAfterCouponMs, config.delayAfterCouponMs ?: 0)
                delayBetweenCouponMs = maxOf(delayBetweenCouponMs, config.delayBetweenCouponMs ?: 0)
                reloadOnApply = reloadOnApply || (config.reloadOnApply == true)
                reloadOnRemove = reloadOnRemove || (config.reloadOnRemove == true)
                // A missing selector adds nothing, so {".a"} joins to ".a". Duplicates collapse in
                // the set.
                config.selectorCouponApplyButton?.let(selectorCouponApplyButton::add)
                config.selectorCouponError?.let(selectorCouponError::add)
                config.selectorCouponInput?.let(selectorCouponInput::add)
                config.selectorCouponRemoveButton?.let(selectorCouponRemoveButton::add)
                config.selectorClickBeforeStart?.let(selectorClickBeforeStart::add)
                config.selectorCouponSuccess?.let(selectorCouponSuccess::add)
                config.selectorOrderTotalElement?.let(selectorOrderTotalElement::add)
                // Each entry contributes at most once and skips its remaining paths, while later
                // entries are still checked.
                return@forEachConfigure
            }
        }
    // A matching domain with no matching path still returns data, with zero delays, false flags
    // and empty selectors.
    return DomainData(
        checkoutConfig = CheckoutPageConfig(
            brandDomain = rootDomain,
            brandName = brandName ?: "",
            imageUrl = image,
            delayAfterCouponMs = delayAfterCouponMs,
            delayBetweenCouponMs = delayBetweenCouponMs,
            reloadOnApply = reloadOnApply,
            reloadOnRemove = reloadOnRemove,
            selectorCouponApplyButton = selectorCouponApplyButton.joinToString(","),
            selectorCouponError = selectorCouponError.joinToString(","),
            selectorCouponInput = selectorCouponInput.joinToString(","),
            selectorCouponRemoveButton = selectorCouponRemoveButton.joinToString(","),
            selectorClickBeforeStart = selectorClickBeforeStart.joinToString(","),
            selectorCouponSuccess = selectorCouponSuccess.joinToString(","),
            selectorOrderTotalElement = selectorOrderTotalElement.joinToString(","),
        ),
        coupons = coupons?.map {
            val entity = it.toCouponEntity()
            val brandImageUrl = image ?: ""
            Coupon(
                entity.id,
                entity.code,
                entity.endDate,
                entity.startDate,
                entity.clickUrl,
                entity.brandDomain,
                false,
                brandImageUrl,
                entity.description,
                null,
                entity.validCountriesCodes.toList(),
            )
        } ?: emptyList(),
    )
}

internal fun extractDomain(url: String): String {
    if (url.isBlank()) return url
    val fullUrl = when {
        url.startsWith("http://") || url.startsWith("https://") -> url
        else -> "https://$url"
    }
    // Cutting at "?" and "#" keeps the regex fallback from capturing "shop.com?q=1" as the host.
    val urlWithoutQueryOrFragment = fullUrl
        .substringBefore("?")
        .substringBefore("#")

    return try {
        val encodedUrl = urlWithoutQueryOrFragment
            .replace("[", "%5B")
            .replace("]", "%5D")
        val uri = URI(encodedUrl)
        uri.host?.removePrefix("www.") ?: urlWithoutQueryOrFragment
    } catch (e: Exception) {
        val regex = """https?://([^/]+)""".toRegex()
        val matchResult = regex.find(urlWithoutQueryOrFragment)
        matchResult?.groups?.get(1)?.value?.removePrefix("www.") ?: urlWithoutQueryOrFragment
    }
}
