/*
 * Adds a Context extension that reads the app's own version name from the package manager.
 */
@file:JvmName("AnalyticsSendWorkerKt")

package app.quabeza.sdk.internal.data.network

import android.content.Context
import android.content.pm.PackageManager

fun Context.getAppVersionName() : String {
    // Falls back to "unknown" both when the package lookup throws NameNotFoundException and when
    // versionName is null.
    return try {
        packageManager.getPackageInfo(packageName, 0).versionName
    } catch (nameNotFound: PackageManager.NameNotFoundException) {
        "unknown"
    } ?: "unknown"
}
