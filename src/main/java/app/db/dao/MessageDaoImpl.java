/*
 * Stores SyncRecord objects in va_table as four columns: rowId in id, key in message, synced in
 * sent and timestamp in entry_date. The boolean synced is written as 1 or 0 and read back as true
 * for any non-zero value. findBySent encodes its argument the same way, so it matches what insert
 * and update wrote. insert and update each run their whole list inside one transaction, so a
 * failure leaves va_table as it was before the call.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.qualera.db.SyncRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDaoImpl implements MessageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SyncRecord> __insertionAdapterOfSyncRecord;

  private final EntityDeletionOrUpdateAdapter<SyncRecord> __updateAdapterOfSyncRecord;

  public MessageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncRecord = new EntityInsertionAdapter<SyncRecord>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif turns a rowId of 0 into NULL; OR IGNORE skips a conflicting row, which then shows
        // up as -1 in the returned id list.
        return "INSERT OR IGNORE INTO `va_table` (`id`,`message`,`sent`,`entry_date`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(@NonNull SupportSQLiteStatement statement, @NonNull SyncRecord value) {
        statement.bindLong(1, value.rowId);
        if (value.key == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.key);
        }
        // true is stored as 1 and false as 0.
        final int _tmp = value.synced ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, value.timestamp);
      }
    };
    this.__updateAdapterOfSyncRecord = new EntityDeletionOrUpdateAdapter<SyncRecord>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT makes a constraint violation raise an error; the fifth parameter repeats rowId
        // to select the row to change.
        return "UPDATE OR ABORT `va_table` SET `id` = ?,`message` = ?,`sent` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull SupportSQLiteStatement statement, @NonNull SyncRecord value) {
        statement.bindLong(1, value.rowId);
        if (value.key == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.key);
        }
        final int _tmp = value.synced ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, value.timestamp);
        statement.bindLong(5, value.rowId);
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insert(final List<SyncRecord> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertionAdapterOfSyncRecord.insertAndReturnIdsList(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<SyncRecord> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the statement once per record; a record whose rowId matches no row changes nothing,
      // and one that aborts throws, which skips setTransactionSuccessful and rolls back the
      // earlier updates in the list.
      __updateAdapterOfSyncRecord.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SyncRecord> findBySent(final boolean sent) {
    final String _sql = "SELECT * FROM va_table WHERE `sent`=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // findBySent(false) binds 0 and returns the records still marked unsent.
    final int _tmp = sent ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
      final List<SyncRecord> _result = new ArrayList<SyncRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SyncRecord _item;
        _item = new SyncRecord();
        _item.rowId = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _item.key = null;
        } else {
          _item.key = _cursor.getString(_cursorIndexOfKey);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
        // Any non-zero value counts as synced, so a stored 2 would also read as true.
        _item.synced = _tmp_1 != 0;
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
