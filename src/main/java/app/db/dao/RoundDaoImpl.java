package app.db.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.qualera.db.Round;
import m0.d0_2;
import m0.h_2;
import m0.i_2;
import m0.u_2;
import m0.x_2;
import o0.a_2;
import o0.b_2;
import q0.n_2;

/**
 * Column names in the SQL differ from the Round field names; the bind and read code pairs them by
 * position, so both must change together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RoundDaoImpl implements RoundDao {
  private final u_2 __db;

  private final i_2<Round> __insertAdapterOfRound;

  private final h_2<Round> __updateAdapterOfRound;

  private final d0_2 __preparedStmtOfDeleteAll;

  private final d0_2 __preparedStmtOfDeleteById;

  public RoundDaoImpl(final u_2 __db) {
    this.__db = __db;
    this.__insertAdapterOfRound = new i_2<Round>(__db) {
      @Override
      public String e() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new rowid. OR IGNORE skips
        // a row that breaks a constraint instead of failing the call.
        return "INSERT OR IGNORE INTO `round_table` (`id`,`result_id`,`round`,`total_score`,`total_time_spent`,`total_mark`,`subjects`,`started`,`entry_date`,`submit_date`,`posted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void i(final n_2 statement, final Round entity) {
        // Bind positions 1 to 11 follow the column list in the INSERT above; reordering either one
        // shifts every value into the wrong column.
        statement.p(1, entity.id);
        statement.p(2, entity.startTime);
        statement.p(3, entity.roundNumber);
        statement.j(4, entity.score);
        statement.p(5, entity.timeSpent);
        statement.j(6, entity.totalScore);
        if (entity.answersJson == null) {
          statement.z(7);
        } else {
          statement.g(7, entity.answersJson);
        }
        // Booleans are stored as 1 or 0 and read back as "non-zero means true".
        final int _tmp = entity.graded ? 1 : 0;
        statement.p(8, _tmp);
        statement.p(9, entity.updated);
        statement.p(10, entity.attempts);
        final int _tmp_1 = entity.locked ? 1 : 0;
        statement.p(11, _tmp_1);
      }
    };
    this.__updateAdapterOfRound = new h_2<Round>(__db) {
      @Override
      public String e() {
        // OR ABORT makes a constraint conflict fail this statement. The WHERE id uses parameter
        // 12, so the row is matched by its current id.
        return "UPDATE OR ABORT `round_table` SET `id` = ?,`result_id` = ?,`round` = ?,`total_score` = ?,`total_time_spent` = ?,`total_mark` = ?,`subjects` = ?,`started` = ?,`entry_date` = ?,`submit_date` = ?,`posted` = ? WHERE `id` = ?";
      }

      @Override
      public void i(final n_2 statement, final Round entity) {
        statement.p(1, entity.id);
        statement.p(2, entity.startTime);
        statement.p(3, entity.roundNumber);
        statement.j(4, entity.score);
        statement.p(5, entity.timeSpent);
        statement.j(6, entity.totalScore);
        if (entity.answersJson == null) {
          statement.z(7);
        } else {
          statement.g(7, entity.answersJson);
        }
        final int _tmp = entity.graded ? 1 : 0;
        statement.p(8, _tmp);
        statement.p(9, entity.updated);
        statement.p(10, entity.attempts);
        final int _tmp_1 = entity.locked ? 1 : 0;
        statement.p(11, _tmp_1);
        // The 12th parameter fills the WHERE clause. An entity whose id matches no row changes
        // nothing.
        statement.p(12, entity.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new d0_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM round_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new d0_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM round_table WHERE `id`=?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Long insert(final Round item) {
    __db.d();
    __db.e();
    try {
      final Long _result = __insertAdapterOfRound.j(item);
      __db.A();
      return _result;
    } finally {
      __db.i();
    }
  }

  @Override
  public void insertAll(final List<Round> items) {
    __db.d();
    __db.e();
    try {
      __updateAdapterOfRound.k(items);
      __db.A();
    } finally {
      __db.i();
    }
  }

  @Override
  public List<Round> getAll() {
    // Rows come back ordered by the round column, ascending.
    final String _sql = "SELECT * FROM round_table ORDER BY round ASC";
    final x_2 _statement = x_2.l(_sql, 0);
    __db.d();
    final Cursor _cursor = b_2.b(__db, _statement, false, null);
    try {
      // Cursor indexes are looked up by column name, so the order of columns in the table does not
      // matter here.
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      // The result_id column fills startTime, and later columns map to fields the same way, for
      // example submit_date to attempts. Keep this in step with the bind code.
      final int _cursorIndexOfStartTime = a_2.e(_cursor, "result_id");
      final int _cursorIndexOfRoundNumber = a_2.e(_cursor, "round");
      final int _cursorIndexOfScore = a_2.e(_cursor, "total_score");
      final int _cursorIndexOfTimeSpent = a_2.e(_cursor, "total_time_spent");
      final int _cursorIndexOfTotalScore = a_2.e(_cursor, "total_mark");
      final int _cursorIndexOfAnswersJson = a_2.e(_cursor, "subjects");
      final int _cursorIndexOfGraded = a_2.e(_cursor, "started");
      final int _cursorIndexOfUpdated = a_2.e(_cursor, "entry_date");
      final int _cursorIndexOfAttempts = a_2.e(_cursor, "submit_date");
      final int _cursorIndexOfLocked = a_2.e(_cursor, "posted");
      // The list is presized to the row count. An empty table gives an empty list, never null.
      final List<Round> _result = new ArrayList<Round>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Round _item;
        _item = new Round();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.roundNumber = _cursor.getInt(_cursorIndexOfRoundNumber);
        _item.score = _cursor.getDouble(_cursorIndexOfScore);
        _item.timeSpent = _cursor.getInt(_cursorIndexOfTimeSpent);
        _item.totalScore = _cursor.getDouble(_cursorIndexOfTotalScore);
        // Only answersJson can hold null; the primitive fields read SQL NULL as 0.
        if (_cursor.isNull(_cursorIndexOfAnswersJson)) {
          _item.answersJson = null;
        } else {
          _item.answersJson = _cursor.getString(_cursorIndexOfAnswersJson);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfGraded);
        _item.graded = _tmp != 0;
        _item.updated = _cursor.getLong(_cursorIndexOfUpdated);
        _item.attempts = _cursor.getLong(_cursorIndexOfAttempts);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
        _item.locked = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed in finally, so it is released even when a read throws.
      _cursor.close();
      _statement.E();
    }
  }
}
