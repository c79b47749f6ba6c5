/*
 * Stores SubjectScore records in score_table through the RoomDatabase given to the constructor.
 * insert and update bind an entity's fields to fixed placeholder positions and run inside a
 * transaction that commits only when the adapter call returns normally. findByTagAndSubject and
 * getAll run a pooled query and turn each cursor row into a new SubjectScore. Both close the
 * cursor and release the query in finally. The column order in the insert and update queries must
 * match the bind positions, while the read side looks columns up by name.
 */
package app.db.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.qualera.db.SubjectScore;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ScoreDaoImpl implements ScoreDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SubjectScore> __insertAdapterOfSubjectScore;

  private final EntityDeletionOrUpdateAdapter<SubjectScore> __updateAdapterOfSubjectScore;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public ScoreDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // An id of 0 is bound through nullif as NULL, so SQLite can pick a new key; a row that breaks
    // a constraint is skipped without an error.
    this.__insertAdapterOfSubjectScore = new EntityInsertionAdapter<SubjectScore>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `score_table` (`id`,`tag`,`subject`,`score`,`percent`,`time`,`update_date`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final SubjectScore entity) {
        statement.bindLong(1, entity.id);
        // Null strings must go through bindNull, because the string binder rejects null.
        if (entity.tag == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.tag);
        }
        if (entity.subject == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.subject);
        }
        statement.bindDouble(4, entity.score);
        statement.bindDouble(5, entity.percent);
        statement.bindLong(6, entity.time);
        statement.bindLong(7, entity.updateDate);
      }
    };
    // The SET list rewrites every column, id included, and the extra eighth placeholder selects
    // the row by its current id.
    this.__updateAdapterOfSubjectScore = new EntityDeletionOrUpdateAdapter<SubjectScore>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `score_table` SET `id` = ?,`tag` = ?,`subject` = ?,`score` = ?,`percent` = ?,`time` = ?,`update_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final SubjectScore entity) {
        statement.bindLong(1, entity.id);
        if (entity.tag == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.tag);
        }
        if (entity.subject == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.subject);
        }
        statement.bindDouble(4, entity.score);
        statement.bindDouble(5, entity.percent);
        statement.bindLong(6, entity.time);
        statement.bindLong(7, entity.updateDate);
        statement.bindLong(8, entity.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM score_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM score_table WHERE `id`=?";
        return _query;
      }
    };
  }

  // Returns an empty list because none of these fields needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Returns the inserted row id, or -1 when the insert was ignored because of a conflict.
  @Override
  public Long insert(final SubjectScore record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Long _result = __insertAdapterOfSubjectScore.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // handle updates the row whose id equals record.id. If no row matches, the transaction still
  // commits with no change; a conflict exception rolls it back.
  @Override
  public void update(final SubjectScore record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfSubjectScore.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SubjectScore findByTagAndSubject(final String tag, final String subject) {
    // SQL compares with =, so a NULL tag or subject never matches; passing null for either makes
    // this method return null.
    final String _sql = "SELECT * FROM score_table WHERE `tag`=? AND `subject`=? LIMIT 1";
    // Two placeholders, bound in order: tag first, then subject.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (tag == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, tag);
    }
    if (subject == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, subject);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by column name once, so a renamed column fails here with an
      // exception.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
      final SubjectScore _result;
      // LIMIT 1 with moveToFirst means the first matching row wins when several rows share the tag
      // and subject; no match gives null.
      if (_cursor.moveToFirst()) {
        _result = new SubjectScore();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _result.tag = null;
        } else {
          _result.tag = _cursor.getString(_cursorIndexOfTag);
        }
        if (_cursor.isNull(_cursorIndexOfSubject)) {
          _result.subject = null;
        } else {
          _result.subject = _cursor.getString(_cursorIndexOfSubject);
        }
        _result.score = _cursor.getDouble(_cursorIndexOfScore);
        _result.percent = _cursor.getDouble(_cursorIndexOfPercent);
        // time is read as an int, although insert binds it with bindLong.
        _result.time = _cursor.getInt(_cursorIndexOfTime);
        _result.updateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, both on return and when an
      // exception is thrown.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SubjectScore> getAll() {
    // There is no ORDER BY, so the list follows whatever order SQLite returns.
    final String _sql = "SELECT * FROM score_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
      // Capacity is set from the row count, so the list does not need to grow while it fills.
      final List<SubjectScore> _result = new ArrayList<SubjectScore>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SubjectScore _item;
        _item = new SubjectScore();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _item.tag = null;
        } else {
          _item.tag = _cursor.getString(_cursorIndexOfTag);
        }
        if (_cursor.isNull(_cursorIndexOfSubject)) {
          _item.subject = null;
        } else {
          _item.subject = _cursor.getString(_cursorIndexOfSubject);
        }
        _item.score = _cursor.getDouble(_cursorIndexOfScore);
        _item.percent = _cursor.getDouble(_cursorIndexOfPercent);
        _item.time = _cursor.getInt(_cursorIndexOfTime);
        _item.updateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
