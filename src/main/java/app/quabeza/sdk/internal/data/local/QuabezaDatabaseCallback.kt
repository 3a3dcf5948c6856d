/*
 * Room callback that reports a destructive migration to Logcat and to any custom logger, then asks
 * the SDK facade to refresh data.
 */
package app.quabeza.sdk.internal.data.local

import android.util.Log
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.quabeza.sdk.external.QuabezaSdkFacade
import app.quabeza.sdk.internal.utils.SLog

/**
 * Database callback that logs a destructive migration and triggers a data refresh
 */
internal class QuabezaDatabaseCallback(listener: DatabaseDestructiveMigrationListener) :
    RoomDatabase.Callback() {
    /**
     * Room calls this after dropping the tables, so the refresh runs against an empty local store.
     */
    override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
        super.onDestructiveMigration(db)
        val message = "Destructive migration has occurred. Triggering data refresh"
        Log.e("[quabeza]", message, null)
        SLog.customLogger?.e(message, null)
        QuabezaSdkFacade.refreshData()
    }
}
