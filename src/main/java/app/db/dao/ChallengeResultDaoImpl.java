/*
 * Converts QuizResult objects to twelve bound columns of challenge_result_table and back. insert
 * batches rows inside one transaction through a reusable insertion adapter. findByRound runs a
 * one-parameter query on the calling thread and builds a ranked list. deleteAll reuses one shared
 * compiled DELETE. The field key is stored in the hash column and resultsJson in results; id,
 * round, name, username, platform, country, state and school use their own names, and totalScore
 * and totalTime use total_score and total_time.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.qualera.db.QuizResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChallengeResultDaoImpl implements ChallengeResultDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<QuizResult> __insertionAdapterOfQuizResult;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ChallengeResultDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Bind indexes follow the createQuery column list, from 1 for id through 12 for total_time.
    this.__insertionAdapterOfQuizResult = new EntityInsertionAdapter<QuizResult>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // An id of 0 goes in as NULL through nullif, and OR IGNORE leaves an existing conflicting
        // row untouched rather than failing the batch.
        return "INSERT OR IGNORE INTO `challenge_result_table` (`id`,`hash`,`round`,`name`,`username`,`platform`,`country`,`state`,`school`,`results`,`total_score`,`total_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull SupportSQLiteStatement statement, @NonNull QuizResult value) {
        statement.bindLong(1, value.id);
        if (value.key == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.key);
        }
        // round is a number bound with no null check; each String field may be null and then
        // becomes SQL NULL.
        statement.bindLong(3, value.round);
        if (value.name == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.name);
        }
        if (value.username == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.username);
        }
        if (value.platform == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.platform);
        }
        if (value.country == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.country);
        }
        if (value.state == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.state);
        }
        if (value.school == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.school);
        }
        if (value.resultsJson == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.resultsJson);
        }
        // totalScore is bound as a floating-point value and totalTime as an integer; findByRound
        // orders by these two columns.
        statement.bindDouble(11, value.totalScore);
        statement.bindLong(12, value.totalTime);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM challenge_result_table";
        return _query;
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, since every field is a number or a String.
    return Collections.emptyList();
  }

  @Override
  public List<Long> insert(final List<QuizResult> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One id per element in input order, with -1 for an ignored row; an exception before
      // setTransactionSuccessful rolls back every row of the batch.
      final List<Long> _result = __insertionAdapterOfQuizResult.insertAndReturnIdsList(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<QuizResult> findByRound(final int round) {
    // Best first: (8.5, 40), (9.0, 60) and (8.5, 35) as score and time come back as (9.0, 60),
    // (8.5, 35), (8.5, 40).
    final String _sql = "SELECT * FROM challenge_result_table WHERE round=? ORDER BY total_score DESC, total_time ASC";
    // Takes a pooled query with one argument slot, which the finally block releases after the
    // cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int round is widened to long for binding.
    _statement.bindLong(_argIndex, round);
    __db.assertNotSuspendingTransaction();
    // Blocks the calling thread until the cursor is read, unlike a LiveData query.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfRound = CursorUtil.getColumnIndexOrThrow(_cursor, "round");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfSchool = CursorUtil.getColumnIndexOrThrow(_cursor, "school");
      final int _cursorIndexOfResultsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "results");
      final int _cursorIndexOfTotalScore = CursorUtil.getColumnIndexOrThrow(_cursor, "total_score");
      final int _cursorIndexOfTotalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time");
      // A round with no stored results gives an empty list.
      final List<QuizResult> _result = new ArrayList<QuizResult>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final QuizResult _item;
        _item = new QuizResult();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _item.key = null;
        } else {
          _item.key = _cursor.getString(_cursorIndexOfKey);
        }
        _item.round = _cursor.getInt(_cursorIndexOfRound);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _item.username = null;
        } else {
          _item.username = _cursor.getString(_cursorIndexOfUsername);
        }
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _item.platform = null;
        } else {
          _item.platform = _cursor.getString(_cursorIndexOfPlatform);
        }
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _item.country = null;
        } else {
          _item.country = _cursor.getString(_cursorIndexOfCountry);
        }
        if (_cursor.isNull(_cursorIndexOfState)) {
          _item.state = null;
        } else {
          _item.state = _cursor.getString(_cursorIndexOfState);
        }
        if (_cursor.isNull(_cursorIndexOfSchool)) {
          _item.school = null;
        } else {
          _item.school = _cursor.getString(_cursorIndexOfSchool);
        }
        if (_cursor.isNull(_cursorIndexOfResultsJson)) {
          _item.resultsJson = null;
        } else {
          _item.resultsJson = _cursor.getString(_cursorIndexOfResultsJson);
        }
        // total_score is read with getDouble and total_time with getInt, matching how insert bound
        // them.
        _item.totalScore = _cursor.getDouble(_cursorIndexOfTotalScore);
        _item.totalTime = _cursor.getInt(_cursorIndexOfTotalTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query object to Room's pool, so it must not be used after this point.
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired outside the transaction and released in the finally block, so the shared statement
    // returns for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
