/*
 * Implements LectureTestDao on Room by hand-mapping every LectureTest field to a
 * lecture_test_table column. The constructor builds the write adapters and fixed statements once,
 * and each call reuses them. Queries bind their arguments, resolve column indexes by name, build
 * LectureTest objects from the cursor, and close the cursor and release the statement in finally.
 * Writes each run in their own transaction on the shared RoomDatabase. Every method first checks
 * that it is not inside a Room suspending transaction.
 */
package app.db.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.SharedSQLiteStatement;

public final class LectureTestDaoImpl implements LectureTestDao {
  /**
   * Database every adapter, statement and query here is built on; transactions for insert and
   * update are begun and ended on it.
   */
  private final androidx.room.RoomDatabase __db;

  /**
   * Writes every column of a row located by id; UPDATE OR ABORT makes a constraint clash end the
   * statement with an error instead of partly applying it.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<LectureTest> __updateAdapterOfLectureTest;

  /**
   * Inserts a row and reports its new key through insertAndReturnId.
   */
  private final androidx.room.EntityInsertionAdapter<LectureTest> __insertionAdapterOfLectureTest;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByMaterialCode;

  public LectureTestDaoImpl(final androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__updateAdapterOfLectureTest = new androidx.room.EntityDeletionOrUpdateAdapter<LectureTest>(__db) {
      @Override
      public String createQuery() {
        // Parameter 15 is the WHERE id, so bind() sets id twice: once as the new column value and
        // once to find the row.
        return "UPDATE OR ABORT `lecture_test_table` SET `id` = ?,`material_code` = ?,`first_score` = ?,`best_score` = ?,`attempt_count` = ?,`best_attempt_number` = ?,`first_result` = ?,`best_result` = ?,`first_time_spent` = ?,`best_time_spent` = ?,`first_date` = ?,`best_date` = ?,`last_date` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement, final LectureTest e) {
        // Positions follow the column order in createQuery, so a new column shifts every later
        // index here, in the insert binder and in both cursor readers.
        statement.bindLong(1, e.id);
        // A null string is bound as SQL NULL; the readers turn that back into a null field rather
        // than the empty-string default LectureTest starts with.
        if (e.materialCode == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, e.materialCode);
        }
        statement.bindLong(3, e.firstScore);
        statement.bindLong(4, e.bestScore);
        statement.bindLong(5, e.attemptCount);
        statement.bindLong(6, e.bestAttemptNumber);
        if (e.firstResult == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, e.firstResult);
        }
        if (e.bestResult == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, e.bestResult);
        }
        statement.bindLong(9, e.firstTimeSpent);
        statement.bindLong(10, e.bestTimeSpent);
        statement.bindLong(11, e.firstDate);
        statement.bindLong(12, e.bestDate);
        statement.bindLong(13, e.lastDate);
        statement.bindLong(14, e.entryDate);
        statement.bindLong(15, e.id);
      }
    };
    this.__insertionAdapterOfLectureTest = new androidx.room.EntityInsertionAdapter<LectureTest>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh rowid, while a nonzero
        // id is inserted as given. OR IGNORE skips a row whose key already exists instead of
        // failing; in that case the returned id is -1.
        return "INSERT OR IGNORE INTO `lecture_test_table` (`id`,`material_code`,`first_score`,`best_score`,`attempt_count`,`best_attempt_number`,`first_result`,`best_result`,`first_time_spent`,`best_time_spent`,`first_date`,`best_date`,`last_date`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement, final LectureTest e) {
        // Same positions as the update binder, without the trailing WHERE id parameter.
        statement.bindLong(1, e.id);
        if (e.materialCode == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, e.materialCode);
        }
        statement.bindLong(3, e.firstScore);
        statement.bindLong(4, e.bestScore);
        statement.bindLong(5, e.attemptCount);
        statement.bindLong(6, e.bestAttemptNumber);
        if (e.firstResult == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, e.firstResult);
        }
        if (e.bestResult == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, e.bestResult);
        }
        statement.bindLong(9, e.firstTimeSpent);
        statement.bindLong(10, e.bestTimeSpent);
        statement.bindLong(11, e.firstDate);
        statement.bindLong(12, e.bestDate);
        statement.bindLong(13, e.lastDate);
        statement.bindLong(14, e.entryDate);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row of the table with no condition.
        final String _query = "DELETE FROM lecture_test_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes at most one row, since id is the key the update and insert use.
        final String _query = "DELETE FROM lecture_test_table WHERE `id`=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByMaterialCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on material_code, so it removes every row carrying that code, not just one.
        final String _query = "DELETE FROM lecture_test_table WHERE material_code=?";
        return _query;
      }
    };
  }

  /**
   * Room asks for this list; it is empty because every column maps to a plain int, long or String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public LectureTest findByMaterialCode(final String materialCode) {
    // LIMIT 1 yields at most one row; if several rows share a code, SQLite chooses which, since no
    // ORDER BY is given.
    final String _sql = "SELECT * FROM lecture_test_table WHERE material_code=? LIMIT 1";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code is bound as NULL, and material_code = NULL is never true in SQL, so a null
    // argument always returns null.
    if (materialCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, materialCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name once before reading, and getColumnIndexOrThrow fails at once
      // if the table lacks any expected column.
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMaterialCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "material_code");
      final int _cursorIndexOfFirstScore = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "first_score");
      final int _cursorIndexOfBestScore = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "best_score");
      final int _cursorIndexOfAttemptCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfBestAttemptNumber = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "best_attempt_number");
      final int _cursorIndexOfFirstResult = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "first_result");
      final int _cursorIndexOfBestResult = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "best_result");
      final int _cursorIndexOfFirstTimeSpent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "first_time_spent");
      final int _cursorIndexOfBestTimeSpent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "best_time_spent");
      final int _cursorIndexOfFirstDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "first_date");
      final int _cursorIndexOfBestDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "best_date");
      final int _cursorIndexOfLastDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_date");
      final int _cursorIndexOfEntryDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
      final LectureTest _result;
      // No matching row gives a null result, not an empty LectureTest, so callers must check for
      // null.
      if (_cursor.moveToFirst()) {
        _result = new LectureTest();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMaterialCode)) {
          _result.materialCode = null;
        } else {
          _result.materialCode = _cursor.getString(_cursorIndexOfMaterialCode);
        }
        _result.firstScore = _cursor.getInt(_cursorIndexOfFirstScore);
        _result.bestScore = _cursor.getInt(_cursorIndexOfBestScore);
        _result.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        _result.bestAttemptNumber = _cursor.getInt(_cursorIndexOfBestAttemptNumber);
        if (_cursor.isNull(_cursorIndexOfFirstResult)) {
          _result.firstResult = null;
        } else {
          _result.firstResult = _cursor.getString(_cursorIndexOfFirstResult);
        }
        if (_cursor.isNull(_cursorIndexOfBestResult)) {
          _result.bestResult = null;
        } else {
          _result.bestResult = _cursor.getString(_cursorIndexOfBestResult);
        }
        _result.firstTimeSpent = _cursor.getInt(_cursorIndexOfFirstTimeSpent);
        _result.bestTimeSpent = _cursor.getInt(_cursorIndexOfBestTimeSpent);
        _result.firstDate = _cursor.getLong(_cursorIndexOfFirstDate);
        _result.bestDate = _cursor.getLong(_cursorIndexOfBestDate);
        _result.lastDate = _cursor.getLong(_cursorIndexOfLastDate);
        _result.entryDate = _cursor.getLong(_cursorIndexOfEntryDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on every path, including a failure while mapping, so the cursor closes and the
      // acquired query goes back to Room's statement pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long insert(final LectureTest lectureTest) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful must run before endTransaction, otherwise the insert is rolled
    // back; an exception skips it and so discards the write.
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfLectureTest.insertAndReturnId(lectureTest);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LectureTest> findByMaterialCodes(final List<String> codes) {
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM lecture_test_table WHERE material_code IN (");
    // One placeholder per code. Example: codes [a, b, c] give IN (?,?,?) bound at indexes 1 to 3.
    // An empty list gives IN (), which SQLite accepts and which matches nothing, and a null list
    // throws here.
    final int _inputSize = codes.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : codes) {
      // A null code is bound as NULL and never matches, so it adds no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMaterialCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "material_code");
      final int _cursorIndexOfFirstScore = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "first_score");
      final int _cursorIndexOfBestScore = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "best_score");
      final int _cursorIndexOfAttemptCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfBestAttemptNumber = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "best_attempt_number");
      final int _cursorIndexOfFirstResult = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "first_result");
      final int _cursorIndexOfBestResult = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "best_result");
      final int _cursorIndexOfFirstTimeSpent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "first_time_spent");
      final int _cursorIndexOfBestTimeSpent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "best_time_spent");
      final int _cursorIndexOfFirstDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "first_date");
      final int _cursorIndexOfBestDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "best_date");
      final int _cursorIndexOfLastDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_date");
      final int _cursorIndexOfEntryDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
      // Rows arrive in SQLite's order since no ORDER BY is given, and a code listed twice still
      // yields its row only once.
      final List<LectureTest> _result = new ArrayList<LectureTest>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LectureTest _item_1;
        _item_1 = new LectureTest();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMaterialCode)) {
          _item_1.materialCode = null;
        } else {
          _item_1.materialCode = _cursor.getString(_cursorIndexOfMaterialCode);
        }
        _item_1.firstScore = _cursor.getInt(_cursorIndexOfFirstScore);
        _item_1.bestScore = _cursor.getInt(_cursorIndexOfBestScore);
        _item_1.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        _item_1.bestAttemptNumber = _cursor.getInt(_cursorIndexOfBestAttemptNumber);
        if (_cursor.isNull(_cursorIndexOfFirstResult)) {
          _item_1.firstResult = null;
        } else {
          _item_1.firstResult = _cursor.getString(_cursorIndexOfFirstResult);
        }
        if (_cursor.isNull(_cursorIndexOfBestResult)) {
          _item_1.bestResult = null;
        } else {
          _item_1.bestResult = _cursor.getString(_cursorIndexOfBestResult);
        }
        _item_1.firstTimeSpent = _cursor.getInt(_cursorIndexOfFirstTimeSpent);
        _item_1.bestTimeSpent = _cursor.getInt(_cursorIndexOfBestTimeSpent);
        _item_1.firstDate = _cursor.getLong(_cursorIndexOfFirstDate);
        _item_1.bestDate = _cursor.getLong(_cursorIndexOfBestDate);
        _item_1.lastDate = _cursor.getLong(_cursorIndexOfLastDate);
        _item_1.entryDate = _cursor.getLong(_cursorIndexOfEntryDate);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void update(final LectureTest lectureTest) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle matches on id, so a record whose id is 0 or absent from the table changes no row
      // and raises no error.
      __updateAdapterOfLectureTest.handle(lectureTest);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
