/*
 * Builds a crash record for an uncaught throwable from a fresh random ID, the current wall-clock
 * time, a fixed SDK version string, identifiers from Deps.sdkConfig(), the thread name, the
 * exception class, message and full stack trace text, the current analytics session, and device
 * details from Build.
 */
package app.quabeza.sdk.internal.crashreporter

import android.os.Build
import android.util.Log
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.analytics.AnalyticsSession
import java.util.UUID

internal object CrashDataCollector {
    fun collect(thread: Thread, throwable: Throwable): CrashDataDto {
        val config = Deps.sdkConfig()
        return CrashDataDto(
            crashId = UUID.randomUUID().toString(),
            timestamp = System.currentTimeMillis(),
            sdkVersion = "2.1.1",
            projectId = config.projectId,
            capiId = config.capiId,
            threadName = thread.name,
            exceptionType = throwable.javaClass.name,
            exceptionMessage = throwable.message,
            stackTrace = Log.getStackTraceString(throwable),
            analyticsSession = AnalyticsSession.currentSession(),
            deviceInfo = collectDeviceInfo()
        )
    }


    /**
     * sdkInt holds the numeric Android API level, while osVersion holds the user-visible release
     * string.
     */
    private fun collectDeviceInfo() = DeviceInfoDto(
        manufacturer = Build.MANUFACTURER,
        model = Build.MODEL,
        osVersion = Build.VERSION.RELEASE,
        sdkInt = Build.VERSION.SDK_INT
    )
}
