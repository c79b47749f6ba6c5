/*
 * Declares Room access to va_table for SyncRecord rows: batch insert that skips conflicts, batch
 * update that aborts on a constraint violation, and lookup by the sent flag.
 */
package app.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.qualera.db.SyncRecord;

import java.util.List;

@Dao
public interface MessageDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    List<Long> insert(List<SyncRecord> records);

    /**
     * Rows are matched by primary key, and a constraint violation raises an error.
     */
    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(List<SyncRecord> records);

    @Query("SELECT * FROM va_table WHERE `sent`=:sent")
    List<SyncRecord> findBySent(boolean sent);
}
