package app.db.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import m0.d0_2;

public final class LectureTestDaoImpl implements LectureTestDao {
  private final m0.u_2 __db;

  private final m0.h_2<LectureTest> __updateAdapterOfLectureTest;

  private final m0.i_2<LectureTest> __insertionAdapterOfLectureTest;

  private final d0_2 __preparedStmtOfDeleteAll;

  private final d0_2 __preparedStmtOfDeleteById;

  private final d0_2 __preparedStmtOfDeleteByMaterialCode;

  public LectureTestDaoImpl(final m0.u_2 __db) {
    this.__db = __db;
    this.__updateAdapterOfLectureTest = new m0.h_2<LectureTest>(__db) {
      @Override
      public String e() {
        // Position 15 repeats the id for the WHERE clause. The SET list order must stay in step
        // with the bindings below.
        return "UPDATE OR ABORT `lecture_test_table` SET `id` = ?,`material_code` = ?,`first_score` = ?,`best_score` = ?,`attempt_count` = ?,`best_attempt_number` = ?,`first_result` = ?,`best_result` = ?,`first_time_spent` = ?,`best_time_spent` = ?,`first_date` = ?,`best_date` = ?,`last_date` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      public void i(final q0.n_2 statement, final LectureTest e) {
        statement.p(1, e.id);
        if (e.materialCode == null) {
          statement.z(2);
        } else {
          statement.g(2, e.materialCode);
        }
        statement.p(3, e.firstScore);
        statement.p(4, e.bestScore);
        statement.p(5, e.attemptCount);
        statement.p(6, e.bestAttemptNumber);
        if (e.firstResult == null) {
          statement.z(7);
        } else {
          statement.g(7, e.firstResult);
        }
        if (e.bestResult == null) {
          statement.z(8);
        } else {
          statement.g(8, e.bestResult);
        }
        statement.p(9, e.firstTimeSpent);
        statement.p(10, e.bestTimeSpent);
        statement.p(11, e.firstDate);
        statement.p(12, e.bestDate);
        statement.p(13, e.lastDate);
        statement.p(14, e.entryDate);
        statement.p(15, e.id);
      }
    };
    this.__insertionAdapterOfLectureTest = new m0.i_2<LectureTest>(__db) {
      @Override
      public String e() {
        // An id of 0 becomes NULL through nullif, and a row that hits a constraint conflict is
        // skipped, not raised.
        return "INSERT OR IGNORE INTO `lecture_test_table` (`id`,`material_code`,`first_score`,`best_score`,`attempt_count`,`best_attempt_number`,`first_result`,`best_result`,`first_time_spent`,`best_time_spent`,`first_date`,`best_date`,`last_date`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void i(final q0.n_2 statement, final LectureTest e) {
        statement.p(1, e.id);
        if (e.materialCode == null) {
          statement.z(2);
        } else {
          statement.g(2, e.materialCode);
        }
        statement.p(3, e.firstScore);
        statement.p(4, e.bestScore);
        statement.p(5, e.attemptCount);
        statement.p(6, e.bestAttemptNumber);
        if (e.firstResult == null) {
          statement.z(7);
        } else {
          statement.g(7, e.firstResult);
        }
        if (e.bestResult == null) {
          statement.z(8);
        } else {
          statement.g(8, e.bestResult);
        }
        statement.p(9, e.firstTimeSpent);
        statement.p(10, e.bestTimeSpent);
        statement.p(11, e.firstDate);
        statement.p(12, e.bestDate);
        statement.p(13, e.lastDate);
        statement.p(14, e.entryDate);
      }
    };
    this.__preparedStmtOfDeleteAll = new d0_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM lecture_test_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new d0_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM lecture_test_table WHERE `id`=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByMaterialCode = new d0_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM lecture_test_table WHERE material_code=?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public LectureTest findByMaterialCode(final String materialCode) {
    final String _sql = "SELECT * FROM lecture_test_table WHERE material_code=? LIMIT 1";
    // The 1 is the number of placeholders in the query above.
    final m0.x_2 _statement = m0.x_2.l(_sql, 1);
    int _argIndex = 1;
    if (materialCode == null) {
      _statement.z(_argIndex);
    } else {
      _statement.g(_argIndex, materialCode);
    }
    __db.d();
    final Cursor _cursor = o0.b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = o0.a_2.e(_cursor, "id");
      final int _cursorIndexOfMaterialCode = o0.a_2.e(_cursor, "material_code");
      final int _cursorIndexOfFirstScore = o0.a_2.e(_cursor, "first_score");
      final int _cursorIndexOfBestScore = o0.a_2.e(_cursor, "best_score");
      final int _cursorIndexOfAttemptCount = o0.a_2.e(_cursor, "attempt_count");
      final int _cursorIndexOfBestAttemptNumber = o0.a_2.e(_cursor, "best_attempt_number");
      final int _cursorIndexOfFirstResult = o0.a_2.e(_cursor, "first_result");
      final int _cursorIndexOfBestResult = o0.a_2.e(_cursor, "best_result");
      final int _cursorIndexOfFirstTimeSpent = o0.a_2.e(_cursor, "first_time_spent");
      final int _cursorIndexOfBestTimeSpent = o0.a_2.e(_cursor, "best_time_spent");
      final int _cursorIndexOfFirstDate = o0.a_2.e(_cursor, "first_date");
      final int _cursorIndexOfBestDate = o0.a_2.e(_cursor, "best_date");
      final int _cursorIndexOfLastDate = o0.a_2.e(_cursor, "last_date");
      final int _cursorIndexOfEntryDate = o0.a_2.e(_cursor, "entry_date");
      final LectureTest _result;
      // moveToFirst fails on an empty result, which is how the null return comes about.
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
      _cursor.close();
      _statement.E();
    }
  }

  @Override
  public Long insert(final LectureTest lectureTest) {
    __db.d();
    __db.e();
    try {
      final long _result = __insertionAdapterOfLectureTest.j(lectureTest);
      __db.A();
      return _result;
    } finally {
      __db.i();
    }
  }

  @Override
  public List<LectureTest> findByMaterialCodes(final List<String> codes) {
    final StringBuilder _stringBuilder = o0.d_2.b();
    _stringBuilder.append("SELECT * FROM lecture_test_table WHERE material_code IN (");
    final int _inputSize = codes.size();
    o0.d_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final m0.x_2 _statement = m0.x_2.l(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : codes) {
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
      final int _cursorIndexOfId = o0.a_2.e(_cursor, "id");
      final int _cursorIndexOfMaterialCode = o0.a_2.e(_cursor, "material_code");
      final int _cursorIndexOfFirstScore = o0.a_2.e(_cursor, "first_score");
      final int _cursorIndexOfBestScore = o0.a_2.e(_cursor, "best_score");
      final int _cursorIndexOfAttemptCount = o0.a_2.e(_cursor, "attempt_count");
      final int _cursorIndexOfBestAttemptNumber = o0.a_2.e(_cursor, "best_attempt_number");
      final int _cursorIndexOfFirstResult = o0.a_2.e(_cursor, "first_result");
      final int _cursorIndexOfBestResult = o0.a_2.e(_cursor, "best_result");
      final int _cursorIndexOfFirstTimeSpent = o0.a_2.e(_cursor, "first_time_spent");
      final int _cursorIndexOfBestTimeSpent = o0.a_2.e(_cursor, "best_time_spent");
      final int _cursorIndexOfFirstDate = o0.a_2.e(_cursor, "first_date");
      final int _cursorIndexOfBestDate = o0.a_2.e(_cursor, "best_date");
      final int _cursorIndexOfLastDate = o0.a_2.e(_cursor, "last_date");
      final int _cursorIndexOfEntryDate = o0.a_2.e(_cursor, "entry_date");
      final List<LectureTest> _result = new ArrayList<LectureTest>(_cursor.getCount());
      // Each matching row becomes its own object. Rows come back in whatever order the database
      // returns them.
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
      _statement.E();
    }
  }

  @Override
  public void update(final LectureTest lectureTest) {
    __db.d();
    __db.e();
    try {
      __updateAdapterOfLectureTest.j(lectureTest);
      __db.A();
    } finally {
      __db.i();
    }
  }
}
