/*
 * Holds the settings for driving a coupon form on one checkout page: the CSS selectors for the
 * coupon input, the apply and remove buttons, the success and error messages, the order total and
 * an element to click first, plus the delays and reload flags around applying coupons.
 * kotlinx.serialization maps each snake_case key to its property. Every property is nullable and
 * defaults to null, so a key missing from the input decodes to null. A second constructor fills in
 * a built-in fallback configuration instead.
 */
package unnamed

import android.annotation.SuppressLint
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A call with no arguments resolves to the explicit no-arg constructor, not to the primary one
 * with all defaults, because Kotlin prefers the overload that needs no default values. That
 * fallback sets both delays to 500 ms and both reload flags to true. It leaves providerRef,
 * selectorClickBeforeStart and both timestamps null. Equality and copy cover all sixteen
 * properties.
 */
@SuppressLint("UnsafeOptInUsageError")
@Serializable
data class CheckoutPageDto(
    @SerialName("delay_after_coupon_ms")
    val delayAfterCouponMs: Int? = null,
    @SerialName("delay_between_coupon_ms")
    val delayBetweenCouponMs: Int? = null,
    @SerialName("inserted_at")
    val insertedAt: String? = null,
    @SerialName("path")
    val path: String? = null,
    @SerialName("provider_ref")
    val providerRef: String? = null,
    @SerialName("reload_on_apply")
    val reloadOnApply: Boolean? = null,
    @SerialName("reload_on_remove")
    val reloadOnRemove: Boolean? = null,
    @SerialName("root_domain")
    val rootDomain: String? = null,
    @SerialName("selector_coupon_apply_button")
    val selectorCouponApplyButton: String? = null,
    @SerialName("selector_coupon_error")
    val selectorCouponError: String? = null,
    @SerialName("selector_coupon_input")
    val selectorCouponInput: String? = null,
    @SerialName("selector_coupon_remove_button")
    val selectorCouponRemoveButton: String? = null,
    @SerialName("selector_click_before_start")
    val selectorClickBeforeStart: String? = null,
    @SerialName("selector_coupon_success")
    val selectorCouponSuccess: String? = null,
    @SerialName("selector_order_total_element")
    val selectorOrderTotalElement: String? = null,
    @SerialName("updated_at")
    val updatedAt: String? = null
) {
    // Built-in fallback configuration; fields missing from decoded input stay null.
    constructor() : this(
        500,
        500,
        null,
        "/about-us/",
        null,
        true,
        true,
        "store.example",
        "#hsForm_a93e5670-f62f-4dbb-8468-dca251bf2b8f > div > div.actions > input",
        "#hsForm_a93e5670-f62f-4dbb-8468-dca251bf2b8f > fieldset.form-columns-2 > div.hs_firstname.hs-firstname.hs-fieldtype-text.field.hs-form-field > ul > li > label",
        "#firstname-a93e5670-f62f-4dbb-8468-dca251bf2b8f",
        "#hsForm_a93e5670-f62f-4dbb-8468-dca251bf2b8f > div.hs_submit.hs-submit > div.actions > input",
        null,
        "#hsForm_a93e5670-f62f-4dbb-8468-dca251bf2b8f > fieldset:nth-child(2) > div > ul > li > label",
        "body > div.elementor.elementor-104.elementor-location-footer > div > div > div.elementor-element.elementor-element-3a030431.e-con-full.e-flex.e-con.e-child > div.elementor-element.elementor-element-7b5ec726.e-con-full.e-flex.e-con.e-child > div > div > p",
        null
    )
}
