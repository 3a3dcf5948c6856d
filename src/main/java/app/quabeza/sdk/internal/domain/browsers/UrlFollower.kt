package app.quabeza.sdk.internal.domain.browsers

import android.content.Context
import app.quabeza.sdk.internal.data.SdkConfig

/**
 * Opens a link (a coupon's or an offer's site) for the page the user is on.
 */
internal interface UrlFollower {
    fun follow(ctx: Context, from: String?, to: String, sdkConfig: SdkConfig)
}
