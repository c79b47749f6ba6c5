/*
 * Declares the Room operations on bookmark_table for ActivityLog rows: batch insert, clearing the
 * table, deleting by a list of ids, and observing every row newest first by entry_date.
 */
package app.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.qualera.db.ActivityLog;

import java.util.List;

@Dao
public interface BookmarkDao {
    /**
     * A row that breaks a constraint is skipped rather than failing the whole list.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    List<Long> insert(List<ActivityLog> data);

    @Query("DELETE FROM bookmark_table")
    void deleteAll();

    @Query("SELECT * FROM bookmark_table ORDER BY entry_date DESC")
    LiveData<List<ActivityLog>> observeAll();

    @Query("DELETE FROM bookmark_table WHERE id IN (:ids)")
    void deleteByIds(List<Long> ids);
}
