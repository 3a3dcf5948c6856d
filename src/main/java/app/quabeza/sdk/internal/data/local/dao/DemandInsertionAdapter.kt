/*
 * Binds a DemandEntity to an INSERT OR REPLACE on the demand table. Saving a demand whose key is
 * already stored replaces the old row instead of failing.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

import app.quabeza.sdk.internal.data.local.model.DemandEntity

internal class DemandInsertionAdapter(
  database: RoomDatabase,
) : EntityInsertionAdapter<DemandEntity>(database) {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `demand` (`root_domain`,`redirect_url`,`country_code`) VALUES (?,?,?)"

  protected override fun bind(statement: SupportSQLiteStatement, entity: DemandEntity) {
    statement.bindString(1, entity.rootDomain)
    statement.bindString(2, entity.redirectUrl)
    val _tmpCountryCode: String? = entity.countryCode
    if (_tmpCountryCode == null) {
      // A null country code is stored as NULL, which the demand queries treat as matching any
      // requested country.
      statement.bindNull(3)
    } else {
      statement.bindString(3, _tmpCountryCode)
    }
  }
}
