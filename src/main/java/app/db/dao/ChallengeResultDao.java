/*
 * Declares Room access to challenge_result_table for QuizResult rows: batch insert that ignores
 * conflicts, lookup by round, and clearing the table.
 */
package app.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.qualera.db.QuizResult;

import java.util.List;

@Dao
public interface ChallengeResultDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    List<Long> insert(List<QuizResult> data);

    /**
     * Ranks a round's results by highest score, with the shorter time first on ties.
     */
    @Query("SELECT * FROM challenge_result_table WHERE round=:round " +
            "ORDER BY total_score DESC, total_time ASC")
    List<QuizResult> findByRound(int round);

    @Query("DELETE FROM challenge_result_table")
    void deleteAll();
}
