/*
 * Stores and reads `UserProfile` rows in `user_table` through a Room database. The constructor
 * builds one insert adapter and one update adapter, each pairing a SQL statement with a `bind`
 * method that maps entity fields to numbered parameters. `insert` and `updateAll` run those
 * adapters inside a transaction, and `getFirst` reads one row back into a new `UserProfile`. The
 * column order in both statements must match the parameter numbers used in `bind`, and `getFirst`
 * reverses the same mapping by column name.
 */
package app.db.dao;

import android.database.Cursor;

import com.qualera.db.UserProfile;

import java.util.Collections;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("all")
public final class UserDaoImpl implements UserProfileDao {
  /**
   * Shared by every method and by both adapters, which are built against it in the constructor.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserProfile> __insertAdapterOfUserProfile;

  private final EntityDeletionOrUpdateAdapter<UserProfile> __updateAdapterOfUserProfile;

  public UserDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfUserProfile = new EntityInsertionAdapter<UserProfile>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that breaks a constraint instead of failing. `nullif(?, 0)` turns
        // a rowId of 0 into NULL, so SQLite assigns a fresh id: rowId 0 gives a new id, while
        // rowId 7 is stored as 7.
        return "INSERT OR IGNORE INTO `user_table` (`id`,`hash`,`username`,`name`,`phone`,`country`,`state`,`email`,`photo`,`regno`,`subject_combo`,`school`,`updated`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final UserProfile entity) {
        // Parameter numbers 1 to 14 follow the column list in the INSERT statement, so reordering
        // either one alone stores values in the wrong columns.
        statement.bindLong(1, entity.rowId);
        // Each nullable string field binds an explicit NULL when absent, because `bindString` is
        // given only non-null values.
        if (entity.hash == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.hash);
        }
        if (entity.username == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.username);
        }
        if (entity.name == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.name);
        }
        if (entity.phone == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.phone);
        }
        if (entity.country == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.country);
        }
        if (entity.state == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.state);
        }
        if (entity.email == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.email);
        }
        if (entity.photo == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.photo);
        }
        if (entity.regNo == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.regNo);
        }
        if (entity.subjectCombo == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.subjectCombo);
        }
        if (entity.school == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.school);
        }
        // The boolean is stored as the integer 1 or 0; `getFirst` turns it back with `!= 0`.
        final int _tmp = entity.updated ? 1 : 0;
        statement.bindLong(13, _tmp);
        // The entity's `timestamp` field is stored in the `entry_date` column.
        statement.bindLong(14, entity.timestamp);
      }
    };
    this.__updateAdapterOfUserProfile = new EntityDeletionOrUpdateAdapter<UserProfile>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops the statement on a constraint violation. The row is found by the WHERE
        // parameter, and the SET list rewrites every column, including `id`.
        return "UPDATE OR ABORT `user_table` SET `id` = ?,`hash` = ?,`username` = ?,`name` = ?,`phone` = ?,`country` = ?,`state` = ?,`email` = ?,`photo` = ?,`regno` = ?,`subject_combo` = ?,`school` = ?,`updated` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final UserProfile entity) {
        statement.bindLong(1, entity.rowId);
        if (entity.hash == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.hash);
        }
        if (entity.username == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.username);
        }
        if (entity.name == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.name);
        }
        if (entity.phone == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.phone);
        }
        if (entity.country == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.country);
        }
        if (entity.state == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.state);
        }
        if (entity.email == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.email);
        }
        if (entity.photo == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.photo);
        }
        if (entity.regNo == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.regNo);
        }
        if (entity.subjectCombo == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.subjectCombo);
        }
        if (entity.school == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.school);
        }
        final int _tmp = entity.updated ? 1 : 0;
        statement.bindLong(13, _tmp);
        statement.bindLong(14, entity.timestamp);
        // Parameter 15 is the WHERE id. It gets the same rowId as parameter 1, so the matched row
        // keeps its id.
        statement.bindLong(15, entity.rowId);
      }
    };
  }

  @Override
  public Long insert(final UserProfile user) {
    // Room check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The insert runs in a transaction. If `insertAndReturnId` throws, `setTransactionSuccessful`
    // is skipped, and `endTransaction` in the finally block rolls back.
    __db.beginTransaction();
    try {
      // Returns the row id produced by the insert as a boxed Long.
      final Long _result = __insertAdapterOfUserProfile.insertAndReturnId(user);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<UserProfile> user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Applies the update statement to each profile in the list. Because all of them share one
      // transaction, a failure on any element rolls back the earlier ones too. An empty list
      // commits with no change.
      __updateAdapterOfUserProfile.handleMultiple(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public UserProfile getFirst() {
    // No ORDER BY is given, so the query does not fix which row comes back when the table holds
    // several.
    final String _sql = "SELECT * FROM user_table LIMIT 1";
    // Zero bind arguments; the statement is released in the finally block after use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // `false` asks for the cursor without copying it, and `null` passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before reading. `getColumnIndexOrThrow`
      // throws if the table lacks any expected column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfRegNo = CursorUtil.getColumnIndexOrThrow(_cursor, "regno");
      final int _cursorIndexOfSubjectCombo = CursorUtil.getColumnIndexOrThrow(_cursor, "subject_combo");
      final int _cursorIndexOfSchool = CursorUtil.getColumnIndexOrThrow(_cursor, "school");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final int _cursorIndexOfEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
      final UserProfile _result;
      // On an empty table `moveToFirst` returns false, and the method returns null instead of a
      // profile.
      if (_cursor.moveToFirst()) {
        _result = new UserProfile();
        // The `id` column fills the entity's `rowId` field.
        _result.rowId = _cursor.getLong(_cursorIndexOfId);
        // SQL NULL is checked first, so an absent value stays a Java null and is not read through
        // `getString`.
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _result.hash = null;
        } else {
          _result.hash = _cursor.getString(_cursorIndexOfHash);
        }
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _result.username = null;
        } else {
          _result.username = _cursor.getString(_cursorIndexOfUsername);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _result.phone = null;
        } else {
          _result.phone = _cursor.getString(_cursorIndexOfPhone);
        }
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _result.country = null;
        } else {
          _result.country = _cursor.getString(_cursorIndexOfCountry);
        }
        if (_cursor.isNull(_cursorIndexOfState)) {
          _result.state = null;
        } else {
          _result.state = _cursor.getString(_cursorIndexOfState);
        }
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _result.email = null;
        } else {
          _result.email = _cursor.getString(_cursorIndexOfEmail);
        }
        if (_cursor.isNull(_cursorIndexOfPhoto)) {
          _result.photo = null;
        } else {
          _result.photo = _cursor.getString(_cursorIndexOfPhoto);
        }
        if (_cursor.isNull(_cursorIndexOfRegNo)) {
          _result.regNo = null;
        } else {
          _result.regNo = _cursor.getString(_cursorIndexOfRegNo);
        }
        if (_cursor.isNull(_cursorIndexOfSubjectCombo)) {
          _result.subjectCombo = null;
        } else {
          _result.subjectCombo = _cursor.getString(_cursorIndexOfSubjectCombo);
        }
        if (_cursor.isNull(_cursorIndexOfSchool)) {
          _result.school = null;
        } else {
          _result.school = _cursor.getString(_cursorIndexOfSchool);
        }
        final int _tmp;
        // Any nonzero stored value reads as true, matching the 1 or 0 written by both adapters.
        _tmp = _cursor.getInt(_cursorIndexOfUpdated);
        _result.updated = _tmp != 0;
        // The `entry_date` column fills the entity's `timestamp` field.
        _result.timestamp = _cursor.getLong(_cursorIndexOfEntryDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when reading throws, so the cursor is always closed and the query statement
      // returned.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list: every column maps directly to a string, long or boolean field, so no
   * type converters are used.
   */
  public static List<Class<?>> requiredConverters() {
    return Collections.emptyList();
  }
}
