package app.quabeza.sdk.internal.crashreporter

import android.content.Context

import app.quabeza.sdk.internal.utils.SLog

import java.io.File
import java.io.FileOutputStream

/**
 * Stores crash data in files on disk.
 *
 * Uses synchronous file I/O only.
 *
 * Storage limits:
 * - Max 100 crash files
 * - Oldest files trimmed when limit exceeded
 * - Files stored in quabeza_crashes/ subdirectory
 *
 * File format: fields separated by the ASCII record separator (U+001E)
 */
internal object CrashStorage {

    /**
     * Values must not contain this character, because loading splits on it without escaping and
     * later fields would shift.
     */
    private const val FIELD_DELIMITER = "\u001e"

    /**
     * Save crash data to disk.
     *
     * Synchronous; never throws exceptions to caller.
     *
     * @param context Application context
     * @param crashData The crash data to save
     */
    fun save(context: Context, crashData: CrashDataDto) {
        try {
            val directory = getCrashDirectory(context)
            if (!directory.exists()) {
                directory.mkdirs()
            }

            // File name: {crashId}.txt
            val fileName = "${crashData.crashId}.txt"
            // A second save with the same crashId overwrites the earlier file.
            val file = File(directory, fileName)

            // Build serialized content
            val content = buildString {
                append(crashData.crashId).append(FIELD_DELIMITER)
                append(crashData.timestamp).append(FIELD_DELIMITER)
                append(crashData.sdkVersion).append(FIELD_DELIMITER)
                append(crashData.appVersion).append(FIELD_DELIMITER)
                append(crashData.deviceId).append(FIELD_DELIMITER)
                append(crashData.threadName).append(FIELD_DELIMITER)
                append(crashData.exceptionType).append(FIELD_DELIMITER)
                // A null message is written as an empty string and read back as null, so an empty
                // message also comes back as null.
                append(crashData.exceptionMessage ?: "").append(FIELD_DELIMITER)
                append(crashData.stackTrace).append(FIELD_DELIMITER)
                append(crashData.sessionId ?: "").append(FIELD_DELIMITER)
                // DeviceInfo serialized as 4 fields
                append(crashData.deviceInfo.manufacturer).append(FIELD_DELIMITER)
                append(crashData.deviceInfo.model).append(FIELD_DELIMITER)
                append(crashData.deviceInfo.osVersion).append(FIELD_DELIMITER)
                // The last field has no trailing delimiter, so a file splits into exactly 14
                // fields, whose order must match the indices in loadPendingCrashes.
                append(crashData.deviceInfo.sdkInt)
            }

            // Synchronous write
            FileOutputStream(file).use { fos ->
                fos.write(content.toByteArray(Charsets.UTF_8))
                fos.flush()
                // Syncs the data to storage before the method returns.
                fos.fd.sync() // Force to disk before returning
            }

            SLog.debug("Crash data saved to: ${file.absolutePath}")

            // Enforce size limit
            trimToLimit(context)

        } catch (e: Exception) {
            // Never propagate to the caller
            SLog.error("Failed to save crash data", e)
        }
    }

    /**
     * Load all pending crash files from disk.
     *
     * @param context Application context
     * @return List of crash data objects
     */
    fun loadPendingCrashes(context: Context): List<CrashDataDto> {
        val crashes = mutableListOf<CrashDataDto>()

        try {
            val directory = getCrashDirectory(context)
            if (!directory.exists()) {
                return emptyList()
            }

            // listFiles returns null when the directory cannot be listed, and then no crashes are
            // returned.
            directory.listFiles()?.forEach { file ->
                try {
                    // Only .txt files are parsed, and any other file is left untouched.
                    if (file.extension != "txt") return@forEach

                    val fields = file.readText().split(FIELD_DELIMITER)
                    // Files with fewer than 14 fields are deleted, and any fields after the
                    // fourteenth are ignored.
                    if (fields.size < 14) {
                        SLog.warn("Invalid crash file format: ${file.name}")
                        file.delete() // Remove corrupted file
                        return@forEach
                    }

                    val crash = CrashDataDto(
                        crashId = fields[0],
                        timestamp = fields[1].toLong(),
                        sdkVersion = fields[2],
                        appVersion = fields[3],
                        deviceId = fields[4],
                        threadName = fields[5],
                        exceptionType = fields[6],
                        exceptionMessage = fields[7].ifEmpty { null },
                        stackTrace = fields[8],
                        sessionId = fields[9].ifEmpty { null },
                        deviceInfo = DeviceInfoDto(
                            manufacturer = fields[10],
                            model = fields[11],
                            osVersion = fields[12],
                            sdkInt = fields[13].toInt()
                        )
                    )
                    crashes.add(crash)

                } catch (e: Exception) {
                    SLog.error("Failed to read crash file: ${file.name}", e)
                    // A file that fails to read or parse, such as a non-numeric timestamp or
                    // sdkInt, is deleted.
                    file.delete() // Remove corrupted file
                }
            }

        } catch (e: Exception) {
            SLog.error("Failed to retrieve pending crashes", e)
        }

        // If the outer step fails partway, the crashes parsed so far are still returned.
        return crashes
    }

    /**
     * Delete a stored crash file.
     *
     * @param context Application context
     * @param crashId Crash identifier
     */
    fun deleteCrash(context: Context, crashId: String) {
        try {
            val directory = getCrashDirectory(context)
            // The path must match the name that save builds from crashId.
            val file = File(directory, "$crashId.txt")

            if (file.exists()) {
                file.delete()
                SLog.debug("Deleted crash file: $crashId")
            }

        } catch (e: Exception) {
            SLog.error("Failed to delete crash file: $crashId", e)
        }
    }

    /**
     * Enforce the 100-file limit by deleting oldest files.
     *
     * @param context Application context
     */
    fun trimToLimit(context: Context) {
        try {
            val directory = getCrashDirectory(context)
            if (!directory.exists()) return

            val files = directory.listFiles()?.filter { it.extension == "txt" } ?: return

            if (files.size > 100) {
                // The oldest files go first by modification time. For example, 103 files means the
                // 3 oldest are deleted.
                val sortedFiles = files.sortedBy { it.lastModified() }
                val toDelete = files.size - 100

                sortedFiles.take(toDelete).forEach { file ->
                    file.delete()
                    SLog.debug("Trimmed old crash file: ${file.name}")
                }

                SLog.debug("Trimmed $toDelete crash file(s), now at 100")
            }

        } catch (e: Exception) {
            SLog.error("Failed to trim crash files", e)
        }
    }

    fun getCrashDirectory(context: Context): File {
        return File(context.filesDir, "quabeza_crashes")
    }
}
