package app.quabeza.sdk.internal.ui

import android.content.Context

/**
 * The Context is a plain constructor parameter, so it is not stored.
 */
class ApplyBestCouponView(context: Context)
