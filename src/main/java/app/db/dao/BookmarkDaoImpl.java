/*
 * Maps ActivityLog objects to rows of bookmark_table and back for a RoomDatabase. The constructor
 * builds reusable statement holders once. insert and deleteAll run them inside a transaction that
 * commits only when setTransactionSuccessful is reached, so a thrown exception rolls back the
 * batch. observeAll returns LiveData whose query runs again whenever bookmark_table is
 * invalidated, and deleteByIds compiles a new statement sized to its id list. Fields map by
 * position: id to id, username to hash, school to content_name, state to exam_type, country to
 * subject, platform to season, name to question_id, round to question_no, timestamp to entry_date.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.qualera.db.ActivityLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BookmarkDaoImpl implements BookmarkDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ActivityLog> __insertionAdapterOfActivityLog;

  private final EntityDeletionOrUpdateAdapter<ActivityLog> __updateAdapterOfActivityLog;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public BookmarkDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Bind indexes follow the column list in createQuery, so changing that list means renumbering
    // every bind call below.
    this.__insertionAdapterOfActivityLog = new EntityInsertionAdapter<ActivityLog>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL, letting SQLite pick the key when id is an integer
        // primary key; OR IGNORE skips a conflicting row instead of failing the batch.
        return "INSERT OR IGNORE INTO `bookmark_table` (`id`,`hash`,`content_name`,`exam_type`,`subject`,`season`,`question_id`,`question_no`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull SupportSQLiteStatement statement, @NonNull ActivityLog value) {
        statement.bindLong(1, value.id);
        // Null Strings are bound as SQL NULL and bindString only ever receives non-null values;
        // the same pattern repeats for every String column.
        if (value.username == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.username);
        }
        if (value.school == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.school);
        }
        if (value.state == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.state);
        }
        if (value.country == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.country);
        }
        if (value.platform == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.platform);
        }
        if (value.name == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.name);
        }
        if (value.round == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.round);
        }
        statement.bindLong(9, value.timestamp);
      }
    };
    // Binds the same nine values as the insert adapter, then the id again as the tenth parameter,
    // so the WHERE clause finds the row by its current id.
    this.__updateAdapterOfActivityLog = new EntityDeletionOrUpdateAdapter<ActivityLog>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT makes a constraint violation raise an error instead of replacing or skipping
        // the row.
        return "UPDATE OR ABORT `bookmark_table` SET `id` = ?,`hash` = ?,`content_name` = ?,`exam_type` = ?,`subject` = ?,`season` = ?,`question_id` = ?,`question_no` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull SupportSQLiteStatement statement, @NonNull ActivityLog value) {
        statement.bindLong(1, value.id);
        if (value.username == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.username);
        }
        if (value.school == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.school);
        }
        if (value.state == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.state);
        }
        if (value.country == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.country);
        }
        if (value.platform == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.platform);
        }
        if (value.name == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.name);
        }
        if (value.round == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.round);
        }
        statement.bindLong(9, value.timestamp);
        statement.bindLong(10, value.id);
      }
    };
    // One compiled DELETE shared across calls; every acquire must be matched by a release so the
    // statement can be handed out again.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM bookmark_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM bookmark_table WHERE `id`=?";
        return _query;
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insert(final List<ActivityLog> data) {
    // Rejects this blocking call when the thread is inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per input element in the same order, with -1 for a row skipped by OR
      // IGNORE: inserting [a, b] where b clashes gives [5, -1] if a became row 5.
      final List<Long> _result = __insertionAdapterOfActivityLog.insertAndReturnIdsList(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Without the earlier setTransactionSuccessful this rolls back, so an exception mid-batch
      // undoes the rows already inserted.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the finally block, so the shared statement
    // goes back for reuse even when the delete throws.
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

  @Override
  public LiveData<List<ActivityLog>> observeAll() {
    final String _sql = "SELECT * FROM bookmark_table ORDER BY entry_date DESC";
    // The query takes no arguments and is not released after each run, because the callable below
    // executes it again on every invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches bookmark_table: each committed change there makes the LiveData run call() again
    // while it has active observers; false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"bookmark_table"}, false, new Callable<List<ActivityLog>>() {
      @Override
      public List<ActivityLog> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run, and getColumnIndexOrThrow fails at
          // once if a column is missing.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
          final int _cursorIndexOfSchool = CursorUtil.getColumnIndexOrThrow(_cursor, "content_name");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "exam_type");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
          final int _cursorIndexOfRound = CursorUtil.getColumnIndexOrThrow(_cursor, "question_no");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
          // Sized from getCount so the list doesn't grow while copying; an empty table gives an
          // empty list, not null.
          final List<ActivityLog> _result = new ArrayList<ActivityLog>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActivityLog _item;
            _item = new ActivityLog();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfUsername)) {
              _item.username = null;
            } else {
              _item.username = _cursor.getString(_cursorIndexOfUsername);
            }
            if (_cursor.isNull(_cursorIndexOfSchool)) {
              _item.school = null;
            } else {
              _item.school = _cursor.getString(_cursorIndexOfSchool);
            }
            if (_cursor.isNull(_cursorIndexOfState)) {
              _item.state = null;
            } else {
              _item.state = _cursor.getString(_cursorIndexOfState);
            }
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _item.country = null;
            } else {
              _item.country = _cursor.getString(_cursorIndexOfCountry);
            }
            if (_cursor.isNull(_cursorIndexOfPlatform)) {
              _item.platform = null;
            } else {
              _item.platform = _cursor.getString(_cursorIndexOfPlatform);
            }
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.name = null;
            } else {
              _item.name = _cursor.getString(_cursorIndexOfName);
            }
            if (_cursor.isNull(_cursorIndexOfRound)) {
              _item.round = null;
            } else {
              _item.round = _cursor.getString(_cursorIndexOfRound);
            }
            _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including a mapping exception, while the query
          // statement stays acquired for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the query object to Room's pool once the callable itself is garbage collected.
        _statement.release();
      }
    });
  }

  @Override
  public void deleteByIds(final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM bookmark_table WHERE id IN (");
    // A null list throws here, before any database work.
    final int _inputSize = ids.size();
    // One placeholder per id: ids [3, 7] give DELETE FROM bookmark_table WHERE id IN (?,?), with 3
    // bound at index 1 and 7 at index 2.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled on every call because the placeholder count depends on the list size, so it cannot
    // be shared like the deleteAll statement.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null element binds NULL, and id IN (NULL) matches no row, so null entries delete
      // nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Binding happens before the transaction opens; only the execution itself is inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
