/*
 * Persists Progress records in lecture_activity_table through Room, with binding and cursor
 * mapping written out field by field. The update and insert adapters are built once in the
 * constructor. Writes wrap them in a transaction on the shared database. The two readers apply the
 * same column-to-field pairing as the binders and release the cursor and statement in finally. A
 * change to the pairing has to be made in all four places together.
 */
package app.db.dao;

import android.database.Cursor;

import com.qualera.db.Progress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.SharedSQLiteStatement;

/**
 * Binds Progress fields to lecture_activity_table columns by position, not by name (parentName to
 * `subject`, name to `material_code`, correct to `time_spent`, and so on), so every write
 * and read here must keep the same order.
 */
public final class ProgressDaoImpl implements ProgressDao {
  /**
   * Database every adapter, statement and query here is built on; updateAll and insert begin and
   * end their transactions on it.
   */
  private final androidx.room.RoomDatabase __db;

  private final androidx.room.EntityDeletionOrUpdateAdapter<Progress> __updateAdapterOfProgress;

  private final androidx.room.EntityInsertionAdapter<Progress> __insertionAdapterOfProgress;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByMaterialCode;

  public ProgressDaoImpl(final androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__updateAdapterOfProgress = new androidx.room.EntityDeletionOrUpdateAdapter<Progress>(__db) {
      @Override
      public String createQuery() {
        // Parameter 13 is the WHERE id, so bind() sets id as both the new value and the row to
        // match.
        return "UPDATE OR ABORT `lecture_activity_table` SET `id` = ?,`subject` = ?,`material_code` = ?,`material_type` = ?,`time_spent` = ?,`active_time_spent` = ?,`attempt_count` = ?,`view_count` = ?,`state_data` = ?,`completion_level` = ?,`update_date` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement, final Progress e) {
        // Beyond the strings, correct, total, attempts and streak go to time_spent,
        // active_time_spent, attempt_count and view_count. note goes to state_data, rank to
        // completion_level, firstSeen to update_date and lastSeen to entry_date.
        statement.bindLong(1, e.id);
        if (e.parentName == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, e.parentName);
        }
        if (e.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, e.name);
        }
        if (e.type == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, e.type);
        }
        statement.bindLong(5, e.correct);
        statement.bindLong(6, e.total);
        statement.bindLong(7, e.attempts);
        statement.bindLong(8, e.streak);
        if (e.note == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, e.note);
        }
        statement.bindLong(10, e.rank);
        statement.bindLong(11, e.firstSeen);
        statement.bindLong(12, e.lastSeen);
        statement.bindLong(13, e.id);
      }
    };
    this.__insertionAdapterOfProgress = new androidx.room.EntityInsertionAdapter<Progress>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL through nullif so SQLite assigns the key. OR IGNORE drops a row
        // with an existing key and reports -1 as the id.
        return "INSERT OR IGNORE INTO `lecture_activity_table` (`id`,`subject`,`material_code`,`material_type`,`time_spent`,`active_time_spent`,`attempt_count`,`view_count`,`state_data`,`completion_level`,`update_date`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement, final Progress e) {
        // Same positions as the update binder, without the trailing WHERE id.
        statement.bindLong(1, e.id);
        if (e.parentName == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, e.parentName);
        }
        if (e.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, e.name);
        }
        if (e.type == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, e.type);
        }
        statement.bindLong(5, e.correct);
        statement.bindLong(6, e.total);
        statement.bindLong(7, e.attempts);
        statement.bindLong(8, e.streak);
        if (e.note == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, e.note);
        }
        statement.bindLong(10, e.rank);
        statement.bindLong(11, e.firstSeen);
        statement.bindLong(12, e.lastSeen);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears the whole table with no condition.
        final String _query = "DELETE FROM lecture_activity_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the single row holding that key.
        final String _query = "DELETE FROM lecture_activity_table WHERE `id`=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByMaterialCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose material_code equals the argument, which Progress holds in name.
        final String _query = "DELETE FROM lecture_activity_table WHERE material_code=?";
        return _query;
      }
    };
  }

  /**
   * Empty because every column maps to a plain int, long or String, so Room needs no type
   * converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void updateAll(final List<Progress> record) {
    // All records are updated in one transaction, so if any update throws, none of the batch is
    // kept. A record whose id is not in the table is skipped without error.
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      __updateAdapterOfProgress.handleMultiple(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Progress> findByNames(final List<String> names) {
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM lecture_activity_table WHERE material_code IN (");
    // One placeholder per name. Example: [x, y] gives IN (?,?) bound at indexes 1 and 2. An empty
    // list matches nothing, and a null list throws here.
    final int _inputSize = names.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : names) {
      // A null name binds NULL, which never equals any material_code, so it contributes no row.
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
      // The string argument decides the column: the index variable names match neither the column
      // nor the Progress field, so read each pairing from the argument and the assignment below.
      final int _cursorIndexOfUserKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfSubjectKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "material_code");
      final int _cursorIndexOfSubjectName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "material_type");
      final int _cursorIndexOfCorrect = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_spent");
      final int _cursorIndexOfTotal = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "active_time_spent");
      final int _cursorIndexOfAttempts = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfStreak = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
      final int _cursorIndexOfNote = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "state_data");
      final int _cursorIndexOfRank = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "completion_level");
      final int _cursorIndexOfFirstSeen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
      final int _cursorIndexOfLastSeen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
      final List<Progress> _result = new ArrayList<Progress>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Progress _item_1;
        _item_1 = new Progress();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfUserKey)) {
          _item_1.parentName = null;
        } else {
          _item_1.parentName = _cursor.getString(_cursorIndexOfUserKey);
        }
        if (_cursor.isNull(_cursorIndexOfSubjectKey)) {
          _item_1.name = null;
        } else {
          _item_1.name = _cursor.getString(_cursorIndexOfSubjectKey);
        }
        if (_cursor.isNull(_cursorIndexOfSubjectName)) {
          _item_1.type = null;
        } else {
          _item_1.type = _cursor.getString(_cursorIndexOfSubjectName);
        }
        // Reads time_spent into correct and active_time_spent into total, the reverse of positions
        // 5 and 6 in the binders.
        _item_1.correct = _cursor.getInt(_cursorIndexOfCorrect);
        _item_1.total = _cursor.getInt(_cursorIndexOfTotal);
        _item_1.attempts = _cursor.getInt(_cursorIndexOfAttempts);
        _item_1.streak = _cursor.getInt(_cursorIndexOfStreak);
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _item_1.note = null;
        } else {
          _item_1.note = _cursor.getString(_cursorIndexOfNote);
        }
        _item_1.rank = _cursor.getInt(_cursorIndexOfRank);
        // update_date fills firstSeen and entry_date fills lastSeen, mirroring positions 11 and 12
        // in the binders.
        _item_1.firstSeen = _cursor.getLong(_cursorIndexOfFirstSeen);
        _item_1.lastSeen = _cursor.getLong(_cursorIndexOfLastSeen);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Runs on every path so the cursor closes and the pooled statement is released even if
      // mapping fails.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long insert(final Progress record) {
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction and is rolled back unless setTransactionSuccessful is
    // reached.
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfProgress.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Progress> getAll() {
    // Loads every row with no filter or order into one list sized from getCount, so memory grows
    // with the table.
    final String _sql = "SELECT * FROM lecture_activity_table";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfSubjectKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "material_code");
      final int _cursorIndexOfSubjectName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "material_type");
      final int _cursorIndexOfCorrect = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_spent");
      final int _cursorIndexOfTotal = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "active_time_spent");
      final int _cursorIndexOfAttempts = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfStreak = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
      final int _cursorIndexOfNote = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "state_data");
      final int _cursorIndexOfRank = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "completion_level");
      final int _cursorIndexOfFirstSeen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
      final int _cursorIndexOfLastSeen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
      final List<Progress> _result = new ArrayList<Progress>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Progress _item;
        _item = new Progress();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfUserKey)) {
          _item.parentName = null;
        } else {
          _item.parentName = _cursor.getString(_cursorIndexOfUserKey);
        }
        if (_cursor.isNull(_cursorIndexOfSubjectKey)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfSubjectKey);
        }
        if (_cursor.isNull(_cursorIndexOfSubjectName)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfSubjectName);
        }
        _item.correct = _cursor.getInt(_cursorIndexOfCorrect);
        _item.total = _cursor.getInt(_cursorIndexOfTotal);
        _item.attempts = _cursor.getInt(_cursorIndexOfAttempts);
        _item.streak = _cursor.getInt(_cursorIndexOfStreak);
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _item.note = null;
        } else {
          _item.note = _cursor.getString(_cursorIndexOfNote);
        }
        _item.rank = _cursor.getInt(_cursorIndexOfRank);
        _item.firstSeen = _cursor.getLong(_cursorIndexOfFirstSeen);
        _item.lastSeen = _cursor.getLong(_cursorIndexOfLastSeen);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
