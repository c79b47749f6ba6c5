package app.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import com.qualera.db.Record;

import m0.d0_2;
import m0.h_2;
import m0.i_2;
import m0.u_2;
import m0.x_2;
import o0.a_2;
import o0.b_2;
import o0.d_2;

/**
 * Room-style DAO for result_table. All four readers map columns to Record fields by the same
 * crossed pairing: total_time_spent goes to correct, time_provided to total, total_mark to
 * percent, total_attempted to time, user_id to round, and so on. Any new column or field must be
 * added to the insert binder, the update binder and every reader at the same position.
 */
public final class ResultDaoImpl implements NotifyQueries {
  private final u_2 database;

  private final i_2<Record> insertAdapter;

  private final h_2<Record> updateAdapter;

  private final d0_2 deleteAllStatement;

  private final d0_2 deleteByIdStatement;

  public ResultDaoImpl(u_2 database) {
    this.database = database;
    this.insertAdapter = new i_2<Record>(database) {
      @Override
      public String e() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid. Any other id
        // is stored as given, and OR IGNORE then silently skips a row whose id already exists.
        return "INSERT OR IGNORE INTO `result_table` (`id`,`content_name`,`exam_type`,`total_score`,`total_time_spent`,`time_provided`,`total_mark`,`total_attempted`,`user_id`,`exam_mode`,`subjects`,`scores`,`marks`,`time_spents`,`number_questions`,`views`,`attempteds`,`correctly_attempteds`,`gradable_questions`,`score_by_topics`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void i(q0.n_2 stmt, Record entity) {
        // Parameter indexes follow the column list in the SQL, 1 to 21. Shifting one binding moves
        // every later value into the wrong column.
        stmt.p(1, entity.id);
        if (entity.name == null) {
          stmt.z(2);
        } else {
          stmt.g(2, entity.name);
        }
        if (entity.subject == null) {
          stmt.z(3);
        } else {
          stmt.g(3, entity.subject);
        }
        // score and percent are bound as doubles. The other numeric fields use the integer binder.
        stmt.j(4, entity.score);
        stmt.p(5, entity.correct);
        stmt.p(6, entity.total);
        stmt.j(7, entity.percent);
        stmt.p(8, entity.time);
        stmt.p(9, entity.round);
        if (entity.tag == null) {
          stmt.z(10);
        } else {
          stmt.g(10, entity.tag);
        }
        if (entity.platform == null) {
          stmt.z(11);
        } else {
          stmt.g(11, entity.platform);
        }
        if (entity.school == null) {
          stmt.z(12);
        } else {
          stmt.g(12, entity.school);
        }
        if (entity.state == null) {
          stmt.z(13);
        } else {
          stmt.g(13, entity.state);
        }
        if (entity.country == null) {
          stmt.z(14);
        } else {
          stmt.g(14, entity.country);
        }
        if (entity.username == null) {
          stmt.z(15);
        } else {
          stmt.g(15, entity.username);
        }
        if (entity.detail == null) {
          stmt.z(16);
        } else {
          stmt.g(16, entity.detail);
        }
        if (entity.level == null) {
          stmt.z(17);
        } else {
          stmt.g(17, entity.level);
        }
        if (entity.note == null) {
          stmt.z(18);
        } else {
          stmt.g(18, entity.note);
        }
        if (entity.extra == null) {
          stmt.z(19);
        } else {
          stmt.g(19, entity.extra);
        }
        if (entity.source == null) {
          stmt.z(20);
        } else {
          stmt.g(20, entity.source);
        }
        stmt.p(21, entity.date);
      }
    };
    // The UPDATE also rewrites id itself, using the same bindings as the insert plus one key
    // parameter. Indexes 1 to 21 must stay aligned with the SET list.
    this.updateAdapter = new h_2<Record>(database) {
      @Override
      public String e() {
        return "UPDATE OR ABORT `result_table` SET `id` = ?,`content_name` = ?,`exam_type` = ?,`total_score` = ?,`total_time_spent` = ?,`time_provided` = ?,`total_mark` = ?,`total_attempted` = ?,`user_id` = ?,`exam_mode` = ?,`subjects` = ?,`scores` = ?,`marks` = ?,`time_spents` = ?,`number_questions` = ?,`views` = ?,`attempteds` = ?,`correctly_attempteds` = ?,`gradable_questions` = ?,`score_by_topics` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      public void i(q0.n_2 stmt, Record entity) {
        stmt.p(1, entity.id);
        if (entity.name == null) {
          stmt.z(2);
        } else {
          stmt.g(2, entity.name);
        }
        if (entity.subject == null) {
          stmt.z(3);
        } else {
          stmt.g(3, entity.subject);
        }
        stmt.j(4, entity.score);
        stmt.p(5, entity.correct);
        stmt.p(6, entity.total);
        stmt.j(7, entity.percent);
        stmt.p(8, entity.time);
        stmt.p(9, entity.round);
        if (entity.tag == null) {
          stmt.z(10);
        } else {
          stmt.g(10, entity.tag);
        }
        if (entity.platform == null) {
          stmt.z(11);
        } else {
          stmt.g(11, entity.platform);
        }
        if (entity.school == null) {
          stmt.z(12);
        } else {
          stmt.g(12, entity.school);
        }
        if (entity.state == null) {
          stmt.z(13);
        } else {
          stmt.g(13, entity.state);
        }
        if (entity.country == null) {
          stmt.z(14);
        } else {
          stmt.g(14, entity.country);
        }
        if (entity.username == null) {
          stmt.z(15);
        } else {
          stmt.g(15, entity.username);
        }
        if (entity.detail == null) {
          stmt.z(16);
        } else {
          stmt.g(16, entity.detail);
        }
        if (entity.level == null) {
          stmt.z(17);
        } else {
          stmt.g(17, entity.level);
        }
        if (entity.note == null) {
          stmt.z(18);
        } else {
          stmt.g(18, entity.note);
        }
        if (entity.extra == null) {
          stmt.z(19);
        } else {
          stmt.g(19, entity.extra);
        }
        if (entity.source == null) {
          stmt.z(20);
        } else {
          stmt.g(20, entity.source);
        }
        stmt.p(21, entity.date);
        // Binds the WHERE `id` = ? parameter
        stmt.p(22, entity.id);
      }
    };
    this.deleteAllStatement = new d0_2(database) {
      @Override
      public String e() {
        final String query = "DELETE FROM result_table";
        return query;
      }
    };
    this.deleteByIdStatement = new d0_2(database) {
      @Override
      public String e() {
        final String query = "DELETE FROM result_table WHERE `id`=?";
        return query;
      }
    };
  }

  /**
   * No other tables are declared as dependencies. The list is empty and immutable.
   */
  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insertAll(List<Record> records) {
    // The open-and-thread check runs first, before the transaction begins. The transaction makes
    // the batch all-or-nothing.
    this.database.d();
    this.database.e();
    List<Long> rowIds;
    try {
      // The returned list holds one row id per record, in input order. A row skipped by OR IGNORE
      // does not add a row and reports no new id.
      rowIds = this.insertAdapter.k(records);
      // The transaction is marked successful only if every insert finished. If an exception skips
      // this line, the finally block below rolls the batch back.
      this.database.A();
    } finally {
      this.database.i();
    }
    return rowIds;
  }

  @Override
  public List<Record> searchByText(String text) {
    // The parameter filters on exam_type, which is the column read into Record.subject. Rows come
    // oldest first, with higher score and then shorter total_time_spent breaking ties.
    final String sql = "SELECT * FROM result_table WHERE exam_type=? ORDER BY entry_date ASC, total_score DESC, total_time_spent ASC";
    final x_2 statement = x_2.l(sql, 1);
    int _argIndex = 1;
    // A null text binds NULL. Since "exam_type = NULL" is never true in SQL, null input always
    // returns an empty list.
    if (text == null) {
      statement.z(_argIndex);
    } else {
      statement.g(_argIndex, text);
    }
    this.database.d();
    // Column indexes are looked up by name once per query, not once per row. The cursor is then
    // walked once.
    final Cursor cursor = b_2.b(this.database, statement, false, null);
    try {
      final int idIndex = a_2.e(cursor, "id");
      final int contentNameIndex = a_2.e(cursor, "content_name");
      final int examTypeIndex = a_2.e(cursor, "exam_type");
      final int totalScoreIndex = a_2.e(cursor, "total_score");
      final int totalTimeSpentIndex = a_2.e(cursor, "total_time_spent");
      final int timeProvidedIndex = a_2.e(cursor, "time_provided");
      final int totalMarkIndex = a_2.e(cursor, "total_mark");
      final int totalAttemptedIndex = a_2.e(cursor, "total_attempted");
      final int userIdIndex = a_2.e(cursor, "user_id");
      final int examModeIndex = a_2.e(cursor, "exam_mode");
      final int subjectsIndex = a_2.e(cursor, "subjects");
      final int scoresIndex = a_2.e(cursor, "scores");
      final int marksIndex = a_2.e(cursor, "marks");
      final int timeSpentsIndex = a_2.e(cursor, "time_spents");
      final int numberQuestionsIndex = a_2.e(cursor, "number_questions");
      final int viewsIndex = a_2.e(cursor, "views");
      final int attemptedsIndex = a_2.e(cursor, "attempteds");
      final int correctlyAttemptedsIndex = a_2.e(cursor, "correctly_attempteds");
      final int gradableQuestionsIndex = a_2.e(cursor, "gradable_questions");
      final int scoreByTopicsIndex = a_2.e(cursor, "score_by_topics");
      final int entryDateIndex = a_2.e(cursor, "entry_date");
      final List<Record> list = new ArrayList<Record>(cursor.getCount());
      while (cursor.moveToNext()) {
        final Record item = new Record();
        item.id = cursor.getLong(idIndex);
        if (cursor.isNull(contentNameIndex)) {
          item.name = null;
        } else {
          item.name = cursor.getString(contentNameIndex);
        }
        if (cursor.isNull(examTypeIndex)) {
          item.subject = null;
        } else {
          item.subject = cursor.getString(examTypeIndex);
        }
        item.score = cursor.getDouble(totalScoreIndex);
        // Under the crossed mapping shown here, integer columns are read with getInt, which
        // truncates any value outside the 32-bit range.
        item.correct = cursor.getInt(totalTimeSpentIndex);
        item.total = cursor.getInt(timeProvidedIndex);
        item.percent = cursor.getDouble(totalMarkIndex);
        item.time = cursor.getInt(totalAttemptedIndex);
        item.round = cursor.getInt(userIdIndex);
        if (cursor.isNull(examModeIndex)) {
          item.tag = null;
        } else {
          item.tag = cursor.getString(examModeIndex);
        }
        if (cursor.isNull(subjectsIndex)) {
          item.platform = null;
        } else {
          item.platform = cursor.getString(subjectsIndex);
        }
        if (cursor.isNull(scoresIndex)) {
          item.school = null;
        } else {
          item.school = cursor.getString(scoresIndex);
        }
        if (cursor.isNull(marksIndex)) {
          item.state = null;
        } else {
          item.state = cursor.getString(marksIndex);
        }
        if (cursor.isNull(timeSpentsIndex)) {
          item.country = null;
        } else {
          item.country = cursor.getString(timeSpentsIndex);
        }
        if (cursor.isNull(numberQuestionsIndex)) {
          item.username = null;
        } else {
          item.username = cursor.getString(numberQuestionsIndex);
        }
        if (cursor.isNull(viewsIndex)) {
          item.detail = null;
        } else {
          item.detail = cursor.getString(viewsIndex);
        }
        if (cursor.isNull(attemptedsIndex)) {
          item.level = null;
        } else {
          item.level = cursor.getString(attemptedsIndex);
        }
        if (cursor.isNull(correctlyAttemptedsIndex)) {
          item.note = null;
        } else {
          item.note = cursor.getString(correctlyAttemptedsIndex);
        }
        if (cursor.isNull(gradableQuestionsIndex)) {
          item.extra = null;
        } else {
          item.extra = cursor.getString(gradableQuestionsIndex);
        }
        if (cursor.isNull(scoreByTopicsIndex)) {
          item.source = null;
        } else {
          item.source = cursor.getString(scoreByTopicsIndex);
        }
        item.date = cursor.getLong(entryDateIndex);
        list.add(item);
      }
      return list;
    } finally {
      // The cursor and the statement are released even when mapping throws.
      cursor.close();
      statement.E();
    }
  }

  @Override
  public void deleteAll() {
    this.database.d();
    // The compiled statement is acquired before the transaction and handed back in the finally
    // block. This lets the shared instance be reused after a failure.
    final q0.n_2 stmt = this.deleteAllStatement.b();
    this.database.e();
    try {
      stmt.h();
      this.database.A();
    } finally {
      this.database.i();
      this.deleteAllStatement.h(stmt);
    }
  }

  @Override
  public LiveData<List<Record>> getAll() {
    final String sql = "SELECT * FROM result_table ORDER BY entry_date DESC";
    final x_2 statement = x_2.l(sql, 0);
    // Returns observable data that re-runs the callable whenever result_table changes. Rows are
    // newest first. The statement is shared by every re-run, so it is not released inside call().
    return this.database.l().e(new String[] {"result_table"}, false, new Callable<List<Record>>() {
      @Override
      public List<Record> call() {
        // Each run happens inside the observable's own invocation. There is no separate thread
        // check here.
        final Cursor cursor = b_2.b(database, statement, false, null);
        try {
          final int idIndex = a_2.e(cursor, "id");
          final int contentNameIndex = a_2.e(cursor, "content_name");
          final int examTypeIndex = a_2.e(cursor, "exam_type");
          final int totalScoreIndex = a_2.e(cursor, "total_score");
          final int totalTimeSpentIndex = a_2.e(cursor, "total_time_spent");
          final int timeProvidedIndex = a_2.e(cursor, "time_provided");
          final int totalMarkIndex = a_2.e(cursor, "total_mark");
          final int totalAttemptedIndex = a_2.e(cursor, "total_attempted");
          final int userIdIndex = a_2.e(cursor, "user_id");
          final int examModeIndex = a_2.e(cursor, "exam_mode");
          final int subjectsIndex = a_2.e(cursor, "subjects");
          final int scoresIndex = a_2.e(cursor, "scores");
          final int marksIndex = a_2.e(cursor, "marks");
          final int timeSpentsIndex = a_2.e(cursor, "time_spents");
          final int numberQuestionsIndex = a_2.e(cursor, "number_questions");
          final int viewsIndex = a_2.e(cursor, "views");
          final int attemptedsIndex = a_2.e(cursor, "attempteds");
          final int correctlyAttemptedsIndex = a_2.e(cursor, "correctly_attempteds");
          final int gradableQuestionsIndex = a_2.e(cursor, "gradable_questions");
          final int scoreByTopicsIndex = a_2.e(cursor, "score_by_topics");
          final int entryDateIndex = a_2.e(cursor, "entry_date");
          final List<Record> list = new ArrayList<Record>(cursor.getCount());
          while (cursor.moveToNext()) {
            final Record item = new Record();
            item.id = cursor.getLong(idIndex);
            if (cursor.isNull(contentNameIndex)) {
              item.name = null;
            } else {
              item.name = cursor.getString(contentNameIndex);
            }
            if (cursor.isNull(examTypeIndex)) {
              item.subject = null;
            } else {
              item.subject = cursor.getString(examTypeIndex);
            }
            item.score = cursor.getDouble(totalScoreIndex);
            item.correct = cursor.getInt(totalTimeSpentIndex);
            item.total = cursor.getInt(timeProvidedIndex);
            item.percent = cursor.getDouble(totalMarkIndex);
            item.time = cursor.getInt(totalAttemptedIndex);
            item.round = cursor.getInt(userIdIndex);
            if (cursor.isNull(examModeIndex)) {
              item.tag = null;
            } else {
              item.tag = cursor.getString(examModeIndex);
            }
            if (cursor.isNull(subjectsIndex)) {
              item.platform = null;
            } else {
              item.platform = cursor.getString(subjectsIndex);
            }
            if (cursor.isNull(scoresIndex)) {
              item.school = null;
            } else {
              item.school = cursor.getString(scoresIndex);
            }
            if (cursor.isNull(marksIndex)) {
              item.state = null;
            } else {
              item.state = cursor.getString(marksIndex);
            }
            if (cursor.isNull(timeSpentsIndex)) {
              item.country = null;
            } else {
              item.country = cursor.getString(timeSpentsIndex);
            }
            if (cursor.isNull(numberQuestionsIndex)) {
              item.username = null;
            } else {
              item.username = cursor.getString(numberQuestionsIndex);
            }
            if (cursor.isNull(viewsIndex)) {
              item.detail = null;
            } else {
              item.detail = cursor.getString(viewsIndex);
            }
            if (cursor.isNull(attemptedsIndex)) {
              item.level = null;
            } else {
              item.level = cursor.getString(attemptedsIndex);
            }
            if (cursor.isNull(correctlyAttemptedsIndex)) {
              item.note = null;
            } else {
              item.note = cursor.getString(correctlyAttemptedsIndex);
            }
            if (cursor.isNull(gradableQuestionsIndex)) {
              item.extra = null;
            } else {
              item.extra = cursor.getString(gradableQuestionsIndex);
            }
            if (cursor.isNull(scoreByTopicsIndex)) {
              item.source = null;
            } else {
              item.source = cursor.getString(scoreByTopicsIndex);
            }
            item.date = cursor.getLong(entryDateIndex);
            list.add(item);
          }
          return list;
        } finally {
          cursor.close();
        }
      }

      // The query is released only when the observing callable is collected
      @Override
      protected void finalize() {
        statement.E();
      }
    });
  }

  @Override
  public void deleteByIds(List<Long> ids) {
    this.database.d();
    // The SQL is built per call with one placeholder per id. For example, three ids give "IN
    // (?,?,?)".
    final StringBuilder sb = d_2.b();
    sb.append("DELETE FROM result_table WHERE id IN (");
    // An empty list produces "IN ()". The statement is not reused, so each call compiles it fresh.
    final int size = ids.size();
    final int size2 = size;
    d_2.a(sb, size2);
    sb.append(")");
    final String sql = sb.toString();
    final q0.n_2 stmt = this.database.f(sql);
    int _argIndex = 1;
    for (Long id : ids) {
      // A null entry binds NULL, which matches no row.
      if (id == null) {
        stmt.z(_argIndex);
      } else {
        stmt.p(_argIndex, id);
      }
      _argIndex++;
    }
    this.database.e();
    try {
      stmt.h();
      this.database.A();
    } finally {
      this.database.i();
    }
  }

  @Override
  public List<Record> getAllNow() {
    // Same ordering as searchByText, but with no filter. It reads synchronously on the calling
    // thread.
    final String sql = "SELECT * FROM result_table ORDER BY entry_date ASC, total_score DESC, total_time_spent ASC";
    final x_2 statement = x_2.l(sql, 0);
    this.database.d();
    final Cursor cursor = b_2.b(this.database, statement, false, null);
    try {
      final int idIndex = a_2.e(cursor, "id");
      final int contentNameIndex = a_2.e(cursor, "content_name");
      final int examTypeIndex = a_2.e(cursor, "exam_type");
      final int totalScoreIndex = a_2.e(cursor, "total_score");
      final int totalTimeSpentIndex = a_2.e(cursor, "total_time_spent");
      final int timeProvidedIndex = a_2.e(cursor, "time_provided");
      final int totalMarkIndex = a_2.e(cursor, "total_mark");
      final int totalAttemptedIndex = a_2.e(cursor, "total_attempted");
      final int userIdIndex = a_2.e(cursor, "user_id");
      final int examModeIndex = a_2.e(cursor, "exam_mode");
      final int subjectsIndex = a_2.e(cursor, "subjects");
      final int scoresIndex = a_2.e(cursor, "scores");
      final int marksIndex = a_2.e(cursor, "marks");
      final int timeSpentsIndex = a_2.e(cursor, "time_spents");
      final int numberQuestionsIndex = a_2.e(cursor, "number_questions");
      final int viewsIndex = a_2.e(cursor, "views");
      final int attemptedsIndex = a_2.e(cursor, "attempteds");
      final int correctlyAttemptedsIndex = a_2.e(cursor, "correctly_attempteds");
      final int gradableQuestionsIndex = a_2.e(cursor, "gradable_questions");
      final int scoreByTopicsIndex = a_2.e(cursor, "score_by_topics");
      final int entryDateIndex = a_2.e(cursor, "entry_date");
      final List<Record> list = new ArrayList<Record>(cursor.getCount());
      while (cursor.moveToNext()) {
        final Record item = new Record();
        item.id = cursor.getLong(idIndex);
        if (cursor.isNull(contentNameIndex)) {
          item.name = null;
        } else {
          item.name = cursor.getString(contentNameIndex);
        }
        if (cursor.isNull(examTypeIndex)) {
          item.subject = null;
        } else {
          item.subject = cursor.getString(examTypeIndex);
        }
        item.score = cursor.getDouble(totalScoreIndex);
        item.correct = cursor.getInt(totalTimeSpentIndex);
        item.total = cursor.getInt(timeProvidedIndex);
        item.percent = cursor.getDouble(totalMarkIndex);
        item.time = cursor.getInt(totalAttemptedIndex);
        item.round = cursor.getInt(userIdIndex);
        if (cursor.isNull(examModeIndex)) {
          item.tag = null;
        } else {
          item.tag = cursor.getString(examModeIndex);
        }
        if (cursor.isNull(subjectsIndex)) {
          item.platform = null;
        } else {
          item.platform = cursor.getString(subjectsIndex);
        }
        if (cursor.isNull(scoresIndex)) {
          item.school = null;
        } else {
          item.school = cursor.getString(scoresIndex);
        }
        if (cursor.isNull(marksIndex)) {
          item.state = null;
        } else {
          item.state = cursor.getString(marksIndex);
        }
        if (cursor.isNull(timeSpentsIndex)) {
          item.country = null;
        } else {
          item.country = cursor.getString(timeSpentsIndex);
        }
        if (cursor.isNull(numberQuestionsIndex)) {
          item.username = null;
        } else {
          item.username = cursor.getString(numberQuestionsIndex);
        }
        if (cursor.isNull(viewsIndex)) {
          item.detail = null;
        } else {
          item.detail = cursor.getString(viewsIndex);
        }
        if (cursor.isNull(attemptedsIndex)) {
          item.level = null;
        } else {
          item.level = cursor.getString(attemptedsIndex);
        }
        if (cursor.isNull(correctlyAttemptedsIndex)) {
          item.note = null;
        } else {
          item.note = cursor.getString(correctlyAttemptedsIndex);
        }
        if (cursor.isNull(gradableQuestionsIndex)) {
          item.extra = null;
        } else {
          item.extra = cursor.getString(gradableQuestionsIndex);
        }
        if (cursor.isNull(scoreByTopicsIndex)) {
          item.source = null;
        } else {
          item.source = cursor.getString(scoreByTopicsIndex);
        }
        item.date = cursor.getLong(entryDateIndex);
        list.add(item);
      }
      return list;
    } finally {
      cursor.close();
      statement.E();
    }
  }

  @Override
  public Record getById(long id) {
    // Matches at most one row by primary key.
    final String sql = "SELECT * FROM result_table WHERE `id`=? LIMIT 1";
    final x_2 statement = x_2.l(sql, 1);
    int _argIndex = 1;
    statement.p(_argIndex, id);
    this.database.d();
    final Cursor cursor = b_2.b(this.database, statement, false, null);
    try {
      final int idIndex = a_2.e(cursor, "id");
      final int contentNameIndex = a_2.e(cursor, "content_name");
      final int examTypeIndex = a_2.e(cursor, "exam_type");
      final int totalScoreIndex = a_2.e(cursor, "total_score");
      final int totalTimeSpentIndex = a_2.e(cursor, "total_time_spent");
      final int timeProvidedIndex = a_2.e(cursor, "time_provided");
      final int totalMarkIndex = a_2.e(cursor, "total_mark");
      final int totalAttemptedIndex = a_2.e(cursor, "total_attempted");
      final int userIdIndex = a_2.e(cursor, "user_id");
      final int examModeIndex = a_2.e(cursor, "exam_mode");
      final int subjectsIndex = a_2.e(cursor, "subjects");
      final int scoresIndex = a_2.e(cursor, "scores");
      final int marksIndex = a_2.e(cursor, "marks");
      final int timeSpentsIndex = a_2.e(cursor, "time_spents");
      final int numberQuestionsIndex = a_2.e(cursor, "number_questions");
      final int viewsIndex = a_2.e(cursor, "views");
      final int attemptedsIndex = a_2.e(cursor, "attempteds");
      final int correctlyAttemptedsIndex = a_2.e(cursor, "correctly_attempteds");
      final int gradableQuestionsIndex = a_2.e(cursor, "gradable_questions");
      final int scoreByTopicsIndex = a_2.e(cursor, "score_by_topics");
      final int entryDateIndex = a_2.e(cursor, "entry_date");
      final Record result;
      // Returns null when no row has this id.
      if (cursor.moveToFirst()) {
        result = new Record();
        result.id = cursor.getLong(idIndex);
        if (cursor.isNull(contentNameIndex)) {
          result.name = null;
        } else {
          result.name = cursor.getString(contentNameIndex);
        }
        if (cursor.isNull(examTypeIndex)) {
          result.subject = null;
        } else {
          result.subject = cursor.getString(examTypeIndex);
        }
        result.score = cursor.getDouble(totalScoreIndex);
        result.correct = cursor.getInt(totalTimeSpentIndex);
        result.total = cursor.getInt(timeProvidedIndex);
        result.percent = cursor.getDouble(totalMarkIndex);
        result.time = cursor.getInt(totalAttemptedIndex);
        result.round = cursor.getInt(userIdIndex);
        if (cursor.isNull(examModeIndex)) {
          result.tag = null;
        } else {
          result.tag = cursor.getString(examModeIndex);
        }
        if (cursor.isNull(subjectsIndex)) {
          result.platform = null;
        } else {
          result.platform = cursor.getString(subjectsIndex);
        }
        if (cursor.isNull(scoresIndex)) {
          result.school = null;
        } else {
          result.school = cursor.getString(scoresIndex);
        }
        if (cursor.isNull(marksIndex)) {
          result.state = null;
        } else {
          result.state = cursor.getString(marksIndex);
        }
        if (cursor.isNull(timeSpentsIndex)) {
          result.country = null;
        } else {
          result.country = cursor.getString(timeSpentsIndex);
        }
        if (cursor.isNull(numberQuestionsIndex)) {
          result.username = null;
        } else {
          result.username = cursor.getString(numberQuestionsIndex);
        }
        if (cursor.isNull(viewsIndex)) {
          result.detail = null;
        } else {
          result.detail = cursor.getString(viewsIndex);
        }
        if (cursor.isNull(attemptedsIndex)) {
          result.level = null;
        } else {
          result.level = cursor.getString(attemptedsIndex);
        }
        if (cursor.isNull(correctlyAttemptedsIndex)) {
          result.note = null;
        } else {
          result.note = cursor.getString(correctlyAttemptedsIndex);
        }
        if (cursor.isNull(gradableQuestionsIndex)) {
          result.extra = null;
        } else {
          result.extra = cursor.getString(gradableQuestionsIndex);
        }
        if (cursor.isNull(scoreByTopicsIndex)) {
          result.source = null;
        } else {
          result.source = cursor.getString(scoreByTopicsIndex);
        }
        result.date = cursor.getLong(entryDateIndex);
      } else {
        result = null;
      }
      return result;
    } finally {
      cursor.close();
      statement.E();
    }
  }
}
