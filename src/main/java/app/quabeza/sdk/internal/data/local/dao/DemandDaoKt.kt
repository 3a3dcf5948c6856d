/*
 * Declares one internal package-level constant: a 24-hour Kotlin Duration.
 */
package app.quabeza.sdk.internal.data.local.dao

import kotlin.time.Duration.Companion.hours

internal val EXPIRY_DURATION = 24.hours
