/*
 * Persists TutorChat messages in tutor_chat_table through the RoomDatabase given to the
 * constructor. insertAll writes a whole list in one transaction. deleteByThread reuses a shared
 * compiled delete statement. findByThread maps every row with a given thread_code into new
 * TutorChat objects. Writes commit only after setTransactionSuccessful, so an exception midway
 * leaves the table unchanged.
 */
package app.db.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TutorChatDaoImpl implements TutorChatDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TutorChat> __insertAdapterOfTutorChat;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByThread;

  // The constructor only prepares adapters and statements; nothing touches the database until a
  // method runs.
  public TutorChatDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfTutorChat = new EntityInsertionAdapter<TutorChat>(__db) {
      @Override
      public String createQuery() {
        // nullif maps an id of 0 to NULL so SQLite can assign a key, and OR IGNORE drops a
        // conflicting row without an error.
        return "INSERT OR IGNORE INTO `tutor_chat_table` (`id`,`thread_code`,`material_code`,`message`,`is_tutor`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final TutorChat entity) {
        statement.bindLong(1, entity.id);
        if (entity.threadCode == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.threadCode);
        }
        if (entity.materialCode == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.materialCode);
        }
        if (entity.message == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.message);
        }
        // isTutor is stored as 1 or 0, and findByThread reads any nonzero value as true.
        final int _tmp = entity.isTutor ? 1 : 0;
        statement.bindLong(5, _tmp);
        statement.bindLong(6, entity.entryDate);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tutor_chat_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tutor_chat_table WHERE `id`=?";
        return _query;
      }
    };
    // Compiled once and shared; calling acquire and release around each use lets the statement be
    // reused across calls.
    this.__preparedStmtOfDeleteByThread = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tutor_chat_table WHERE thread_code=?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insertAll(final List<TutorChat> chat) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertAdapterOfTutorChat.insertAndReturnIdsList(chat);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByThread(final String threadCode) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction begins and is always released in finally, even
    // if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByThread.acquire();
    // A null threadCode binds NULL, and thread_code=NULL matches no row, so nothing is deleted.
    if (threadCode == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, threadCode);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByThread.release(_stmt);
    }
  }

  @Override
  public List<TutorChat> findByThread(final String threadCode) {
    // There is no ORDER BY, so callers that slice this list, such as TutorChat.loadThread, get
    // rows in SQLite's order.
    final String _sql = "SELECT * FROM tutor_chat_table WHERE thread_code=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null threadCode matches nothing, so the method returns an empty list.
    if (threadCode == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, threadCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfThreadCode = CursorUtil.getColumnIndexOrThrow(_cursor, "thread_code");
      final int _cursorIndexOfMaterialCode = CursorUtil.getColumnIndexOrThrow(_cursor, "material_code");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfIsTutor = CursorUtil.getColumnIndexOrThrow(_cursor, "is_tutor");
      final int _cursorIndexOfEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
      // An empty result gives an empty list, never null.
      final List<TutorChat> _result = new ArrayList<TutorChat>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TutorChat _item;
        _item = new TutorChat();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfThreadCode)) {
          _item.threadCode = null;
        } else {
          _item.threadCode = _cursor.getString(_cursorIndexOfThreadCode);
        }
        if (_cursor.isNull(_cursorIndexOfMaterialCode)) {
          _item.materialCode = null;
        } else {
          _item.materialCode = _cursor.getString(_cursorIndexOfMaterialCode);
        }
        // Message text may be NULL and is kept as null.
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _item.message = null;
        } else {
          _item.message = _cursor.getString(_cursorIndexOfMessage);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsTutor);
        _item.isTutor = _tmp != 0;
        _item.entryDate = _cursor.getLong(_cursorIndexOfEntryDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor closes before the pooled query is released, on every exit path.
      _cursor.close();
      _statement.release();
    }
  }
}
