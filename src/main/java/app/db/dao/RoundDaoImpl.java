/*
 * Reads and writes Round rows in round_table through the RoomDatabase given to the constructor.
 * The constructor builds the insert and update adapters and the delete statements once. insert and
 * updateAll run those adapters inside a transaction that commits only after
 * setTransactionSuccessful. getAll maps every row of a query back into new Round objects. The
 * insert, update and read paths share one field-to-column mapping, so a change to one must be made
 * in the other two as well.
 */
package app.db.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.qualera.db.Round;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RoundDaoImpl implements RoundDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Round> __insertAdapterOfRound;

  private final EntityDeletionOrUpdateAdapter<Round> __updateAdapterOfRound;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public RoundDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR IGNORE skips a row that hits a constraint conflict instead of throwing. nullif
    // turns an id of 0 into NULL, so SQLite can assign a fresh key when id is its integer primary
    // key.
    this.__insertAdapterOfRound = new EntityInsertionAdapter<Round>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `round_table` (`id`,`result_id`,`round`,`total_score`,`total_time_spent`,`total_mark`,`subjects`,`started`,`entry_date`,`submit_date`,`posted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Round entity) {
        // Placeholders are 1-based and follow the column list above: startTime goes to result_id,
        // score to total_score, totalScore to total_mark, answersJson to subjects, graded to
        // started, updated to entry_date, attempts to submit_date and locked to posted.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.startTime);
        statement.bindLong(3, entity.roundNumber);
        statement.bindDouble(4, entity.score);
        statement.bindLong(5, entity.timeSpent);
        statement.bindDouble(6, entity.totalScore);
        if (entity.answersJson == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.answersJson);
        }
        // SQLite has no boolean type, so flags are stored as 1 or 0, and getAll reads any nonzero
        // value back as true.
        final int _tmp = entity.graded ? 1 : 0;
        statement.bindLong(8, _tmp);
        statement.bindLong(9, entity.updated);
        statement.bindLong(10, entity.attempts);
        final int _tmp_1 = entity.locked ? 1 : 0;
        statement.bindLong(11, _tmp_1);
      }
    };
    // UPDATE OR ABORT throws on a constraint conflict, and that exception leaves the surrounding
    // transaction to roll back.
    this.__updateAdapterOfRound = new EntityDeletionOrUpdateAdapter<Round>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `round_table` SET `id` = ?,`result_id` = ?,`round` = ?,`total_score` = ?,`total_time_spent` = ?,`total_mark` = ?,`subjects` = ?,`started` = ?,`entry_date` = ?,`submit_date` = ?,`posted` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Round entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.startTime);
        statement.bindLong(3, entity.roundNumber);
        statement.bindDouble(4, entity.score);
        statement.bindLong(5, entity.timeSpent);
        statement.bindDouble(6, entity.totalScore);
        if (entity.answersJson == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.answersJson);
        }
        final int _tmp = entity.graded ? 1 : 0;
        statement.bindLong(8, _tmp);
        statement.bindLong(9, entity.updated);
        statement.bindLong(10, entity.attempts);
        final int _tmp_1 = entity.locked ? 1 : 0;
        statement.bindLong(11, _tmp_1);
        // The twelfth placeholder is the WHERE key, so a Round whose id matches no stored row
        // changes nothing.
        statement.bindLong(12, entity.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM round_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM round_table WHERE `id`=?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Returns the new row id, or -1 when OR IGNORE skipped the row; the transaction commits only if
  // insertAndReturnId returns without throwing.
  @Override
  public Long insert(final Round item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Long _result = __insertAdapterOfRound.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // All items are updated in one transaction, so an exception on any item also undoes the items
  // already written; an empty list commits without changing anything.
  @Override
  public void updateAll(final List<Round> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfRound.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Round> getAll() {
    // Rows come back sorted by the round column, smallest first.
    final String _sql = "SELECT * FROM round_table ORDER BY round ASC";
    // The query has no bind arguments; the pooled query object must be released, which the finally
    // block does after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, so a missing column throws
      // here rather than on each row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "result_id");
      final int _cursorIndexOfRoundNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "round");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "total_score");
      final int _cursorIndexOfTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time_spent");
      final int _cursorIndexOfTotalScore = CursorUtil.getColumnIndexOrThrow(_cursor, "total_mark");
      final int _cursorIndexOfAnswersJson = CursorUtil.getColumnIndexOrThrow(_cursor, "subjects");
      final int _cursorIndexOfGraded = CursorUtil.getColumnIndexOrThrow(_cursor, "started");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
      final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_date");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "posted");
      final List<Round> _result = new ArrayList<Round>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Round _item;
        _item = new Round();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.roundNumber = _cursor.getInt(_cursorIndexOfRoundNumber);
        _item.score = _cursor.getDouble(_cursorIndexOfScore);
        _item.timeSpent = _cursor.getInt(_cursorIndexOfTimeSpent);
        _item.totalScore = _cursor.getDouble(_cursorIndexOfTotalScore);
        // A NULL subjects column stays null instead of being read as a string.
        if (_cursor.isNull(_cursorIndexOfAnswersJson)) {
          _item.answersJson = null;
        } else {
          _item.answersJson = _cursor.getString(_cursorIndexOfAnswersJson);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfGraded);
        _item.graded = _tmp != 0;
        _item.updated = _cursor.getLong(_cursorIndexOfUpdated);
        _item.attempts = _cursor.getLong(_cursorIndexOfAttempts);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
        _item.locked = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
