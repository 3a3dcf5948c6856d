/*
 * Builds crash-report payloads for non-fatal errors. Each payload combines the SDK configuration
 * from Deps, Android Build fields, the current thread, the default time zone and locale, and the
 * analytics session id. createErrorEvent is the entry point and calls each helper once. Every
 * event gets a fresh random UUID and a timestamp taken at call time.
 */
package app.quabeza.sdk.internal.crashreporter

import android.os.Build
import android.util.Log
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.analytics.AnalyticsSession
import app.quabeza.sdk.internal.data.network.model.ISO8601TimestampFormatter
import java.time.OffsetDateTime
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

internal object ErrorDataCollector {
    /**
     * Creates an error event for a non-fatal error, optionally with its exception
     */
    fun createErrorEvent(
        nonFatalError: NonFatalError,
        throwable: Throwable? = null,
        customData: Map<String, String>? = null
    ): ErrorEventDto {
        // Read once, so appId, sdkVersion and osVersion all come from the same config object.
        val config = Deps.sdkConfig

        // The message prefers the throwable's message and falls back to errorMessage when either
        // is null. stackTrace stays null without a throwable. A null customData becomes an empty
        // map, which the serializer writes as no extra keys.
        return ErrorEventDto(
            id = UUID.randomUUID().toString(),
            appId = config.appId,
            code = nonFatalError.errorCode,
            level = "error",
            message = throwable?.message ?: nonFatalError.errorMessage,
            stackTrace = throwable?.let { Log.getStackTraceString(it) },
            timestamp = currentTimestamp(),
            sdkVersion = config.sdkVersion,
            osVersion = config.osVersion,
            environment = getEnvironment(),
            deviceInfo = collectDeviceInfo(),
            context = collectContext(customData ?: emptyMap())
        )
    }


    /**
     * Collects device information
     */
    fun collectDeviceInfo(): DeviceInfoDto {
        // osVersion here is Build.VERSION.RELEASE and is kept separate from config.osVersion on
        // the event itself.
        return DeviceInfoDto(
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            osVersion = Build.VERSION.RELEASE,
            sdkInt = Build.VERSION.SDK_INT,
        )
    }

    /**
     * Collects contextual information
     */
    fun collectContext(customData: Map<String, String>): ErrorContextDto {
        // threadName is the thread calling this method, not necessarily the thread where the
        // throwable was thrown.
        return ErrorContextDto(
            threadName = Thread.currentThread().name,
            timezone = TimeZone.getDefault().id,
            locale = Locale.getDefault().toString(),
            sessionId = AnalyticsSession.sessionId,
            customData = customData
        )
    }

    /**
     * Returns current timestamp in ISO 8601 format
     */
    fun currentTimestamp(): String =
        ISO8601TimestampFormatter.formatter.format(OffsetDateTime.now())

    /**
     * Every event is tagged "prod".
     */
    fun getEnvironment() = "prod"
}
