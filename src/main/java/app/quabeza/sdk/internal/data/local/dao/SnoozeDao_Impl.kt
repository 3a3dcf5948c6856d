package app.quabeza.sdk.internal.data.local.dao

import androidx.room.RoomDatabase

import app.quabeza.sdk.internal.data.local.Converters

/**
 * Keeps no fields, so instances carry no state after construction.
 */
@Suppress("UNCHECKED_CAST")
public class SnoozeDao_Impl(
  __db: RoomDatabase,
) : SnoozeDao {
  init {
    Converters()
    UpdateSnoozeTimeAndCountStatement(__db)
    UpdateSnoozeTimeStatement(__db)
  }
}
