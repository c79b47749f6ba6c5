package app.db.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.qualera.db.SubjectScore;
import m0.d0_2;
import m0.h_2;
import m0.i_2;
import m0.u_2;
import m0.x_2;
import o0.a_2;
import o0.b_2;
import q0.n_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ScoreDaoImpl implements ScoreDao {
  private final u_2 __db;

  private final i_2<SubjectScore> __insertAdapterOfSubjectScore;

  private final h_2<SubjectScore> __updateAdapterOfSubjectScore;

  private final d0_2 __preparedStmtOfDeleteAll;

  private final d0_2 __preparedStmtOfDeleteById;

  public ScoreDaoImpl(final u_2 __db) {
    this.__db = __db;
    this.__insertAdapterOfSubjectScore = new i_2<SubjectScore>(__db) {
      @Override
      public String e() {
        // An id of 0 becomes NULL through nullif, so the row gets a fresh rowid. A conflicting row
        // is skipped rather than reported.
        return "INSERT OR IGNORE INTO `score_table` (`id`,`tag`,`subject`,`score`,`percent`,`time`,`update_date`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void i(final n_2 statement, final SubjectScore entity) {
        statement.p(1, entity.id);
        // A null tag or subject is bound as SQL NULL, not as an empty string.
        if (entity.tag == null) {
          statement.z(2);
        } else {
          statement.g(2, entity.tag);
        }
        if (entity.subject == null) {
          statement.z(3);
        } else {
          statement.g(3, entity.subject);
        }
        statement.j(4, entity.score);
        statement.j(5, entity.percent);
        statement.p(6, entity.time);
        statement.p(7, entity.updateDate);
      }
    };
    this.__updateAdapterOfSubjectScore = new h_2<SubjectScore>(__db) {
      @Override
      public String e() {
        // Parameter 8 is the WHERE id. OR ABORT fails the statement when a constraint is broken.
        return "UPDATE OR ABORT `score_table` SET `id` = ?,`tag` = ?,`subject` = ?,`score` = ?,`percent` = ?,`time` = ?,`update_date` = ? WHERE `id` = ?";
      }

      @Override
      public void i(final n_2 statement, final SubjectScore entity) {
        statement.p(1, entity.id);
        if (entity.tag == null) {
          statement.z(2);
        } else {
          statement.g(2, entity.tag);
        }
        if (entity.subject == null) {
          statement.z(3);
        } else {
          statement.g(3, entity.subject);
        }
        statement.j(4, entity.score);
        statement.j(5, entity.percent);
        statement.p(6, entity.time);
        statement.p(7, entity.updateDate);
        statement.p(8, entity.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new d0_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM score_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new d0_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM score_table WHERE `id`=?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Long insert(final SubjectScore record) {
    __db.d();
    __db.e();
    try {
      final Long _result = __insertAdapterOfSubjectScore.j(record);
      __db.A();
      return _result;
    } finally {
      __db.i();
    }
  }

  @Override
  public void update(final SubjectScore record) {
    __db.d();
    __db.e();
    try {
      __updateAdapterOfSubjectScore.j(record);
      __db.A();
    } finally {
      __db.i();
    }
  }

  @Override
  public SubjectScore findByTagAndSubject(final String tag, final String subject) {
    // tag=? never matches NULL in SQL, so a null tag or subject always yields no row. LIMIT 1
    // keeps only the first match when there are duplicates.
    final String _sql = "SELECT * FROM score_table WHERE `tag`=? AND `subject`=? LIMIT 1";
    final x_2 _statement = x_2.l(_sql, 2);
    if (tag == null) {
      _statement.z(1);
    } else {
      _statement.g(1, tag);
    }
    if (subject == null) {
      _statement.z(2);
    } else {
      _statement.g(2, subject);
    }
    __db.d();
    final Cursor _cursor = b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfTag = a_2.e(_cursor, "tag");
      final int _cursorIndexOfSubject = a_2.e(_cursor, "subject");
      final int _cursorIndexOfScore = a_2.e(_cursor, "score");
      final int _cursorIndexOfPercent = a_2.e(_cursor, "percent");
      final int _cursorIndexOfTime = a_2.e(_cursor, "time");
      final int _cursorIndexOfUpdateDate = a_2.e(_cursor, "update_date");
      final SubjectScore _result;
      // With no matching row the method returns null, so callers must check for it.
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
        // The time column is read as an int; values outside the int range do not fit.
        _result.time = _cursor.getInt(_cursorIndexOfTime);
        _result.updateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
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
  public List<SubjectScore> getAll() {
    // No ORDER BY, so the row order is not fixed.
    final String _sql = "SELECT * FROM score_table";
    final x_2 _statement = x_2.l(_sql, 0);
    __db.d();
    final Cursor _cursor = b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfTag = a_2.e(_cursor, "tag");
      final int _cursorIndexOfSubject = a_2.e(_cursor, "subject");
      final int _cursorIndexOfScore = a_2.e(_cursor, "score");
      final int _cursorIndexOfPercent = a_2.e(_cursor, "percent");
      final int _cursorIndexOfTime = a_2.e(_cursor, "time");
      final int _cursorIndexOfUpdateDate = a_2.e(_cursor, "update_date");
      // An empty table gives an empty list, never null.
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
      _statement.E();
    }
  }
}
