package app.quabeza.sdk.internal.data.local.dao

import androidx.room.Dao

/**
 * Declares no methods, so its implementation adds nothing beyond the type.
 */
@Dao
public interface SnoozeDao
