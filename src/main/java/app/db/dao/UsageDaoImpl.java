/*
 * Keeps TallyEntry counters in usage_table through the RoomDatabase given to the constructor.
 * Entity fields map to columns as rowId to id, name to key, count to count and timestamp to
 * last_date, and this mapping is the same in insert, update and both reads. Writes run in
 * transactions that commit only when the adapter returns normally. Reads run a pooled query and
 * release it after closing the cursor.
 */
package app.db.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.qualera.db.TallyEntry;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UsageDaoImpl implements UsageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TallyEntry> __insertAdapterOfTallyEntry;

  private final EntityDeletionOrUpdateAdapter<TallyEntry> __updateAdapterOfTallyEntry;

  public UsageDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfTallyEntry = new EntityInsertionAdapter<TallyEntry>(__db) {
      @Override
      public String createQuery() {
        // A rowId of 0 becomes NULL through nullif so SQLite can assign one; a conflicting row is
        // skipped rather than thrown.
        return "INSERT OR IGNORE INTO `usage_table` (`id`,`key`,`count`,`last_date`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final TallyEntry entity) {
        statement.bindLong(1, entity.rowId);
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.name);
        }
        statement.bindLong(3, entity.count);
        statement.bindLong(4, entity.timestamp);
      }
    };
    this.__updateAdapterOfTallyEntry = new EntityDeletionOrUpdateAdapter<TallyEntry>(__db) {
      @Override
      public String createQuery() {
        // The trailing placeholder is the WHERE id, bound from rowId a second time as the fifth
        // argument.
        return "UPDATE OR ABORT `usage_table` SET `id` = ?,`key` = ?,`count` = ?,`last_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final TallyEntry entity) {
        statement.bindLong(1, entity.rowId);
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.name);
        }
        statement.bindLong(3, entity.count);
        statement.bindLong(4, entity.timestamp);
        statement.bindLong(5, entity.rowId);
      }
    };
  }

  // Returns an empty list because no type converters are involved.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Returns the new row id, or -1 when OR IGNORE skipped the insert.
  @Override
  public Long insert(final TallyEntry record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Long _result = __insertAdapterOfTallyEntry.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Matches the row by rowId. A record with no stored row updates nothing, and a constraint
  // conflict aborts and rolls back.
  @Override
  public void update(final TallyEntry record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTallyEntry.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TallyEntry findByKey(final String key) {
    // There is no LIMIT or ORDER BY, so if several rows share a key, moveToFirst picks whichever
    // row SQLite returns first.
    final String _sql = "SELECT * FROM usage_table WHERE `key`=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null key binds NULL, which key= never matches, so the method returns null.
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_date");
      final TallyEntry _result;
      // An empty cursor yields null rather than an empty entry.
      if (_cursor.moveToFirst()) {
        _result = new TallyEntry();
        _result.rowId = _cursor.getLong(_cursorIndexOfRowId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        // count is read as an int, while timestamp keeps the full long.
        _result.count = _cursor.getInt(_cursorIndexOfCount);
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TallyEntry> getAll() {
    // Returns every row in SQLite's order; an empty table gives an empty list.
    final String _sql = "SELECT * FROM usage_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A missing column throws here, once, before any row is read.
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_date");
      // Sized from the row count, so the list fills without regrowing.
      final List<TallyEntry> _result = new ArrayList<TallyEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TallyEntry _item;
        _item = new TallyEntry();
        _item.rowId = _cursor.getLong(_cursorIndexOfRowId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _item.count = _cursor.getInt(_cursorIndexOfCount);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Close and release run on every exit, including a throw from a column lookup.
      _cursor.close();
      _statement.release();
    }
  }
}
