/*
 * Stores and reads Task rows in the SQLite table notify_table through Room. The constructor builds
 * an insert adapter, an update adapter and two reusable delete statements, all tied to the one
 * RoomDatabase passed in. Each write method (insertAll, updateAll, deleteAll) runs in its own
 * transaction and must not be called inside a suspending transaction. The read methods return
 * LiveData that reruns a query whenever notify_table changes. Columns map by position to id, hash,
 * title, category, body, action, read, deadline_date and entry_date, with Task.done kept in the
 * read column.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.qualera.db.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class TaskDaoImpl implements TaskDao {
   private final RoomDatabase database;

   private final EntityInsertionAdapter<Task> insertionAdapter;

   private final EntityDeletionOrUpdateAdapter<Task> updateAdapter;

   private final SharedSQLiteStatement deleteAllStatement;

   private final SharedSQLiteStatement deleteByIdStatement;

   public TaskDaoImpl(RoomDatabase __db) {
      this.database = __db;
      this.insertionAdapter = new EntityInsertionAdapter<Task>(__db) {
         @Override
         public String createQuery() {
            // nullif(?, 0) turns an id of 0 into NULL, so a Task with id 0 does not insert the
            // literal key 0. INSERT OR IGNORE skips a row that breaks a constraint, such as a
            // duplicate id, instead of failing the batch.
            return "INSERT OR IGNORE INTO `notify_table` (`id`,`hash`,`title`,`category`,`body`,`action`,`read`,`deadline_date`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Task entity) {
            // Placeholder numbers must follow the column order in createQuery. Nullable strings
            // are bound as NULL rather than passed to bindString.
            statement.bindLong(1, entity.id);
            if (entity.hash == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.hash);
            }

            if (entity.title == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.title);
            }

            if (entity.category == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.category);
            }

            if (entity.body == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.body);
            }

            if (entity.action == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, entity.action);
            }

            // The boolean is stored as 1 or 0 in the read column, which is the form observeAll and
            // observeCount read back.
            statement.bindLong(7, entity.done ? 1 : 0);
            statement.bindLong(8, entity.deadline);
            statement.bindLong(9, entity.entryDate);
         }
      };
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<Task>(__db) {
         @Override
         public String createQuery() {
            // The id is bound twice: once as the new value and once in WHERE. A Task whose id
            // matches no row changes nothing. OR ABORT makes a constraint violation throw.
            return "UPDATE OR ABORT `notify_table` SET `id` = ?,`hash` = ?,`title` = ?,`category` = ?,`body` = ?,`action` = ?,`read` = ?,`deadline_date` = ?,`entry_date` = ? WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Task entity) {
            statement.bindLong(1, entity.id);
            if (entity.hash == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.hash);
            }

            if (entity.title == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.title);
            }

            if (entity.category == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.category);
            }

            if (entity.body == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.body);
            }

            if (entity.action == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, entity.action);
            }

            statement.bindLong(7, entity.done ? 1 : 0);
            statement.bindLong(8, entity.deadline);
            statement.bindLong(9, entity.entryDate);
            // Placeholder 10 is the WHERE key, so the row is found by the entity's current id.
            statement.bindLong(10, entity.id);
         }
      };
      // A SharedSQLiteStatement is compiled once and reused. Every acquire must be paired with a
      // release, as deleteAll does.
      this.deleteAllStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM notify_table";
         }
      };
      this.deleteByIdStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM notify_table WHERE `id`=?";
         }
      };
   }

   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   @Override
   public List<Long> insertAll(final List<Task> items) {
      // Throws if the caller is already inside a suspending transaction, instead of nesting a
      // blocking one there.
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      List<Long> list;
      try {
         // Ids come back in input order, and an empty input gives an empty list. A row skipped by
         // OR IGNORE yields -1. If anything throws, endTransaction runs without
         // setTransactionSuccessful, so the whole batch rolls back.
         list = this.insertionAdapter.insertAndReturnIdsList(items);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return list;
   }

   @Override
   public void updateAll(final List<Task> items) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         // Runs the update once per item. An aborting item throws and rolls back the items updated
         // before it.
         this.updateAdapter.handleMultiple(items);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }
   }

   @Override
   public void deleteAll() {
      this.database.assertNotSuspendingTransaction();
      // The statement is acquired before the transaction and released in finally after
      // endTransaction, so it returns to the pool even when the delete fails.
      SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
      this.database.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.deleteAllStatement.release(_stmt);
      }
   }

   @Override
   public LiveData<List<Task>> observeAll() {
      // One query object serves every rerun of this LiveData. It is released in finalize only when
      // the Callable is garbage collected.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM notify_table ORDER BY entry_date DESC", 0);
      // The invalidation tracker watches notify_table and reruns call() after each change, giving
      // observers a fresh list, newest entry_date first.
      return this.database.getInvalidationTracker().createLiveData(new String[]{"notify_table"}, false, new Callable<List<Task>>() {
         @Override
         protected void finalize() {
            _statement.release();
         }

         @Override
         public List<Task> call() {
            Cursor _cursor = DBUtil.query(TaskDaoImpl.this.database, _statement, false, null);
            List<Task> items;
            try {
               // Indexes are looked up once by name, so SELECT * is not tied to the table's
               // physical column order. A missing column throws IllegalArgumentException.
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
               int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
               int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
               int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
               int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
               int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
               int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
               int _cursorIndexOfDeadlineDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deadline_date");
               int _cursorIndexOfEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
               // The list is sized to the cursor's row count so adding rows does not regrow it.
               List<Task> _result = new ArrayList<Task>(_cursor.getCount());

               while(_cursor.moveToNext()) {
                  Task _item = new Task();
                  _item.id = _cursor.getLong(_cursorIndexOfId);
                  if (_cursor.isNull(_cursorIndexOfHash)) {
                     _item.hash = null;
                  } else {
                     _item.hash = _cursor.getString(_cursorIndexOfHash);
                  }

                  if (_cursor.isNull(_cursorIndexOfTitle)) {
                     _item.title = null;
                  } else {
                     _item.title = _cursor.getString(_cursorIndexOfTitle);
                  }

                  if (_cursor.isNull(_cursorIndexOfCategory)) {
                     _item.category = null;
                  } else {
                     _item.category = _cursor.getString(_cursorIndexOfCategory);
                  }

                  if (_cursor.isNull(_cursorIndexOfBody)) {
                     _item.body = null;
                  } else {
                     _item.body = _cursor.getString(_cursorIndexOfBody);
                  }

                  if (_cursor.isNull(_cursorIndexOfAction)) {
                     _item.action = null;
                  } else {
                     _item.action = _cursor.getString(_cursorIndexOfAction);
                  }

                  boolean _tmpIs_read;
                  // Any nonzero value counts as done: a stored 2 gives true, and only 0 gives
                  // false.
                  _tmpIs_read = _cursor.getInt(_cursorIndexOfRead) != 0;
                  _item.done = _tmpIs_read;

                  long _tmpDeadline_date;
                  _tmpDeadline_date = _cursor.getLong(_cursorIndexOfDeadlineDate);
                  _item.deadline = _tmpDeadline_date;

                  long _tmpEntry_date;
                  _tmpEntry_date = _cursor.getLong(_cursorIndexOfEntryDate);
                  _item.entryDate = _tmpEntry_date;

                  _result.add(_item);
               }

               items = _result;
            } finally {
               _cursor.close();
            }

            return items;
         }
      });
   }

   @Override
   public LiveData<Integer> observeCount(final Boolean is_read) {
      // The count is recomputed when the table changes, like observeAll. The bound value selects
      // read or unread rows.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(id) FROM notify_table WHERE read=?", 1);
      Integer _tmp;
      // For example, true binds 1 and counts rows with read = 1. A null argument binds NULL, and
      // read = NULL is never true in SQL, so that case counts 0.
      if (is_read == null) {
         _tmp = null;
      } else {
         _tmp = is_read ? 1 : 0;
      }

      if (_tmp == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindLong(1, _tmp);
      }

      return this.database.getInvalidationTracker().createLiveData(new String[]{"notify_table"}, false, new Callable<Integer>() {
         @Override
         protected void finalize() {
            _statement.release();
         }

         @Override
         public Integer call() {
            // The cursor is closed in finally even if reading the count throws.
            Cursor _cursor = DBUtil.query(TaskDaoImpl.this.database, _statement, false, null);
            Integer count;
            try {
               Integer value;
               // COUNT without GROUP BY returns exactly one row, so the null branches only cover
               // an empty or NULL result.
               if (_cursor.moveToFirst()) {
                  Integer _tmpResult;
                  if (_cursor.isNull(0)) {
                     _tmpResult = null;
                  } else {
                     _tmpResult = _cursor.getInt(0);
                  }

                  value = _tmpResult;
               } else {
                  value = null;
               }

               count = value;
            } finally {
               _cursor.close();
            }

            return count;
         }
      });
   }
}
