package app.db.dao;

import android.database.Cursor;

import com.qualera.db.Progress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import m0.d0_2;

/**
 * Binds Progress fields to lecture_activity_table columns by position, not by name (userKey to
 * `subject`, subjectKey to `material_code`, correct to `time_spent`, and so on), so every write
 * and read here must keep the same order.
 */
public final class LectureActivityDaoImpl implements RecordDao {
  private final m0.u_2 __db;

  private final m0.h_2<Progress> __updateAdapterOfProgress;

  private final m0.i_2<Progress> __insertionAdapterOfProgress;

  private final d0_2 __preparedStmtOfDeleteAll;

  private final d0_2 __preparedStmtOfDeleteById;

  private final d0_2 __preparedStmtOfDeleteByMaterialCode;

  public LectureActivityDaoImpl(final m0.u_2 __db) {
    this.__db = __db;
    this.__updateAdapterOfProgress = new m0.h_2<Progress>(__db) {
      @Override
      public String e() {
        // UPDATE OR ABORT stops this statement if a constraint fails. The row to change is chosen
        // by `id`, so the id is bound twice.
        return "UPDATE OR ABORT `lecture_activity_table` SET `id` = ?,`subject` = ?,`material_code` = ?,`material_type` = ?,`time_spent` = ?,`active_time_spent` = ?,`attempt_count` = ?,`view_count` = ?,`state_data` = ?,`completion_level` = ?,`update_date` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      public void i(final q0.n_2 statement, final Progress e) {
        statement.p(1, e.id);
        if (e.userKey == null) {
          statement.z(2);
        } else {
          statement.g(2, e.userKey);
        }
        if (e.subjectKey == null) {
          statement.z(3);
        } else {
          statement.g(3, e.subjectKey);
        }
        if (e.subjectName == null) {
          statement.z(4);
        } else {
          statement.g(4, e.subjectName);
        }
        statement.p(5, e.correct);
        statement.p(6, e.total);
        statement.p(7, e.attempts);
        statement.p(8, e.streak);
        if (e.note == null) {
          statement.z(9);
        } else {
          statement.g(9, e.note);
        }
        statement.p(10, e.rank);
        statement.p(11, e.firstSeen);
        statement.p(12, e.lastSeen);
        // The thirteenth placeholder is the WHERE `id` = ? in the UPDATE, so it takes the id
        // again. With id 7 the statement sets `id` = 7 and changes only row 7.
        statement.p(13, e.id);
      }
    };
    this.__insertionAdapterOfProgress = new m0.i_2<Progress>(__db) {
      @Override
      public String e() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new object with the default id is not
        // stored with the literal key 0. INSERT OR IGNORE skips a row that breaks a constraint
        // instead of failing.
        return "INSERT OR IGNORE INTO `lecture_activity_table` (`id`,`subject`,`material_code`,`material_type`,`time_spent`,`active_time_spent`,`attempt_count`,`view_count`,`state_data`,`completion_level`,`update_date`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void i(final q0.n_2 statement, final Progress e) {
        statement.p(1, e.id);
        if (e.userKey == null) {
          statement.z(2);
        } else {
          statement.g(2, e.userKey);
        }
        if (e.subjectKey == null) {
          statement.z(3);
        } else {
          statement.g(3, e.subjectKey);
        }
        if (e.subjectName == null) {
          statement.z(4);
        } else {
          statement.g(4, e.subjectName);
        }
        statement.p(5, e.correct);
        statement.p(6, e.total);
        statement.p(7, e.attempts);
        statement.p(8, e.streak);
        if (e.note == null) {
          statement.z(9);
        } else {
          statement.g(9, e.note);
        }
        statement.p(10, e.rank);
        statement.p(11, e.firstSeen);
        statement.p(12, e.lastSeen);
      }
    };
    this.__preparedStmtOfDeleteAll = new d0_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM lecture_activity_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new d0_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM lecture_activity_table WHERE `id`=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByMaterialCode = new d0_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM lecture_activity_table WHERE material_code=?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void delete(final List<Progress> record) {
    this.__db.d();
    this.__db.e();
    try {
      __updateAdapterOfProgress.k(record);
      __db.A();
    } finally {
      __db.i();
    }
  }

  @Override
  public List<Progress> findByNames(final List<String> names) {
    final StringBuilder _stringBuilder = o0.d_2.b();
    _stringBuilder.append("SELECT * FROM lecture_activity_table WHERE material_code IN (");
    final int _inputSize = names.size();
    o0.d_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count must equal the number of placeholders added above. Otherwise the binding
    // loop would go past the statement's capacity or leave markers unbound.
    final int _argCount = 0 + _inputSize;
    final m0.x_2 _statement = m0.x_2.l(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : names) {
      if (_item == null) {
        _statement.z(_argIndex);
      } else {
        _statement.g(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.d();
    final Cursor _cursor = o0.b_2.b(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, outside the row loop. The pairs repeat the same
      // field-to-column mapping the adapters use.
      final int _cursorIndexOfId = o0.a_2.e(_cursor, "id");
      final int _cursorIndexOfUserKey = o0.a_2.e(_cursor, "subject");
      final int _cursorIndexOfSubjectKey = o0.a_2.e(_cursor, "material_code");
      final int _cursorIndexOfSubjectName = o0.a_2.e(_cursor, "material_type");
      final int _cursorIndexOfCorrect = o0.a_2.e(_cursor, "time_spent");
      final int _cursorIndexOfTotal = o0.a_2.e(_cursor, "active_time_spent");
      final int _cursorIndexOfAttempts = o0.a_2.e(_cursor, "attempt_count");
      final int _cursorIndexOfStreak = o0.a_2.e(_cursor, "view_count");
      final int _cursorIndexOfNote = o0.a_2.e(_cursor, "state_data");
      final int _cursorIndexOfRank = o0.a_2.e(_cursor, "completion_level");
      final int _cursorIndexOfFirstSeen = o0.a_2.e(_cursor, "update_date");
      final int _cursorIndexOfLastSeen = o0.a_2.e(_cursor, "entry_date");
      final List<Progress> _result = new ArrayList<Progress>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Progress _item_1;
        _item_1 = new Progress();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfUserKey)) {
          _item_1.userKey = null;
        } else {
          _item_1.userKey = _cursor.getString(_cursorIndexOfUserKey);
        }
        if (_cursor.isNull(_cursorIndexOfSubjectKey)) {
          _item_1.subjectKey = null;
        } else {
          _item_1.subjectKey = _cursor.getString(_cursorIndexOfSubjectKey);
        }
        if (_cursor.isNull(_cursorIndexOfSubjectName)) {
          _item_1.subjectName = null;
        } else {
          _item_1.subjectName = _cursor.getString(_cursorIndexOfSubjectName);
        }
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
        _item_1.firstSeen = _cursor.getLong(_cursorIndexOfFirstSeen);
        _item_1.lastSeen = _cursor.getLong(_cursorIndexOfLastSeen);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.E();
    }
  }

  @Override
  public Long insert(final Progress record) {
    __db.d();
    __db.e();
    try {
      final long _result = __insertionAdapterOfProgress.j(record);
      __db.A();
      return _result;
    } finally {
      __db.i();
    }
  }

  @Override
  public List<Progress> getAll() {
    final String _sql = "SELECT * FROM lecture_activity_table";
    final m0.x_2 _statement = m0.x_2.l(_sql, 0);
    __db.d();
    final Cursor _cursor = o0.b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = o0.a_2.e(_cursor, "id");
      final int _cursorIndexOfUserKey = o0.a_2.e(_cursor, "subject");
      final int _cursorIndexOfSubjectKey = o0.a_2.e(_cursor, "material_code");
      final int _cursorIndexOfSubjectName = o0.a_2.e(_cursor, "material_type");
      final int _cursorIndexOfCorrect = o0.a_2.e(_cursor, "time_spent");
      final int _cursorIndexOfTotal = o0.a_2.e(_cursor, "active_time_spent");
      final int _cursorIndexOfAttempts = o0.a_2.e(_cursor, "attempt_count");
      final int _cursorIndexOfStreak = o0.a_2.e(_cursor, "view_count");
      final int _cursorIndexOfNote = o0.a_2.e(_cursor, "state_data");
      final int _cursorIndexOfRank = o0.a_2.e(_cursor, "completion_level");
      final int _cursorIndexOfFirstSeen = o0.a_2.e(_cursor, "update_date");
      final int _cursorIndexOfLastSeen = o0.a_2.e(_cursor, "entry_date");
      final List<Progress> _result = new ArrayList<Progress>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Progress _item;
        _item = new Progress();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfUserKey)) {
          _item.userKey = null;
        } else {
          _item.userKey = _cursor.getString(_cursorIndexOfUserKey);
        }
        if (_cursor.isNull(_cursorIndexOfSubjectKey)) {
          _item.subjectKey = null;
        } else {
          _item.subjectKey = _cursor.getString(_cursorIndexOfSubjectKey);
        }
        if (_cursor.isNull(_cursorIndexOfSubjectName)) {
          _item.subjectName = null;
        } else {
          _item.subjectName = _cursor.getString(_cursorIndexOfSubjectName);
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
      _statement.E();
    }
  }
}
