package app.quabeza.sdk.internal.data.network

import android.content.Context
import app.quabeza.sdk.internal.utils.SLog
import io.ktor.client.plugins.cache.storage.CacheStorage
import io.ktor.client.plugins.cache.storage.FileStorage
import java.io.File

/**
 * File-based implementation of CacheStorageProvider.
 *
 * Provides disk cache storage for HTTP responses.
 * Falls back to disabled cache if storage cannot be created.
 *
 * @param context Android context for accessing file system
 */
class FileCacheStorageProvider(
    val context: Context,
) : CacheStorageProvider {
    override fun provide(): CacheStorage {
        return try {
            val cacheDir = File(context.cacheDir, "ktor_http_cache")
            if (!cacheDir.exists()) {
                // The mkdirs result is ignored. The check below decides usability and also rejects
                // a plain file at this path.
                cacheDir.mkdirs()
            }
            if (cacheDir.exists() && cacheDir.isDirectory) {
                FileStorage(cacheDir)
            } else {
                SLog.error("Failed to create or access cache directory, using disabled cache")
                CacheStorage.Disabled
            }
        } catch (e: Exception) {
            // File-access exceptions still yield a working client, only without caching.
            SLog.error("Error initializing cache storage, using disabled cache", e)
            CacheStorage.Disabled
        }
    }
}
