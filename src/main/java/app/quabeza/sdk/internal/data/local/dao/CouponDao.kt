package app.quabeza.sdk.internal.data.local.dao

import androidx.room.Dao

/**
 * Room DAO interface that declares no operations.
 */
@Dao
public interface CouponDao {
}
