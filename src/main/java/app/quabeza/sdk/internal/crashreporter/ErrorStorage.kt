package app.quabeza.sdk.internal.crashreporter

import android.content.Context

import app.quabeza.sdk.internal.data.local.QuabezaDatabase
import app.quabeza.sdk.internal.data.local.DatabaseDestructiveMigrationListener
import app.quabeza.sdk.internal.data.local.dao.ErrorEventDao
import app.quabeza.sdk.internal.utils.SLog

import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Storage manager for error data backed by the local database.
 * Provides persistent storage for error events and trims stored errors to a limit.
 */
internal class ErrorStorage(
    private val context: Context
) : DatabaseDestructiveMigrationListener {

    /**
     * One worker thread at a time runs every database call here, so inserts, trims, reads and
     * deletes never overlap; SupervisorJob keeps one failed call from cancelling the others.
     */
    private val workerContext = Dispatchers.IO.limitedParallelism(1) + SupervisorJob()

    private val databaseLazy = lazy { initDatabase(this) }
    /**
     * Reading this opens the database on first use.
     */
    private val errorEventDaoLazy = lazy { initErrorEventDao(this) }

    private val database: QuabezaDatabase get() = databaseLazy.value
    val errorEventDao: ErrorEventDao get() = errorEventDaoLazy.value

    companion object {

        private fun initDatabase(storage: ErrorStorage): QuabezaDatabase {
            return QuabezaDatabase.getInstance(
                context = storage.context,
                destructiveMigrationListener = storage
            )
        }

        private fun initErrorEventDao(storage: ErrorStorage): ErrorEventDao {
            return storage.database.errorEventDao()
        }
    }

    /**
     * Saves error data to the database.
     * Afterwards trims the stored errors to a limit of 100.
     */
    fun saveError(errorData: ErrorEventDto) {
        // Blocks the caller until both insert and trim finish, so a non-suspend caller knows the
        // error is stored on return.
        runBlocking(workerContext) {
            try {
                errorEventDao.insert(
                    entity = ErrorEventEntity(
                        id = errorData.errorId,
                        errorEvent = errorData
                    )
                )

                // Runs after the insert so the new row counts toward the 100-row limit.
                errorEventDao.trimToLimit(100)
                SLog.log("Error data saved to database: ${errorData.errorId}")
            } catch (e: Exception) {
                // Only Exception is caught, so saveError never throws one to its caller.
                SLog.logError("Failed to save error data", e)
            }
        }
    }

    /**
     * Retrieves pending errors from the database.
     *
     * @param limit Maximum number of errors to retrieve
     * @return List of pending error events
     */
    suspend fun getPendingErrors(limit: Int): List<ErrorEventDto> {
        return withContext(workerContext) {
            try {
                errorEventDao
                    .getPending(limit)
                    .map { it.errorEvent }
            } catch (e: Exception) {
                SLog.logError("Failed to retrieve pending errors", e)
                // A read failure looks the same as having no pending errors.
                emptyList()
            }
        }
    }

    /**
     * Deletes errors from the database.
     */
    suspend fun deleteErrors(errors: List<ErrorEventEntity>) {
        withContext(workerContext) {
            try {
                errorEventDao.delete(errors)
                SLog.log("Deleted ${errors.size} error(s)")
            } catch (e: Exception) {
                SLog.logError("Failed to delete errors", e)
            }
        }
    }

    override fun onDestructiveMigration() {
    }
}
