/*
 * Maps Record objects to rows of result_table and back through Room. It holds an insertion
 * adapter, an update adapter and two shared DELETE statements, each binding parameters by position
 * in the column order of its SQL. Reads borrow a pooled RoomSQLiteQuery, run it through DBUtil,
 * look up each column index by name, copy each row into a new Record, then close the cursor and
 * release the query in finally. getAll instead hands its callable to the invalidation tracker,
 * which reruns it as LiveData whenever result_table changes. The field-to-column pairing in bind
 * is repeated in all four readers, so both sides must change together.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import com.qualera.db.Record;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

public final class RecordDaoImpl implements RecordDao {
  /**
   * Database handle shared by the instance methods: it opens transactions, runs and compiles
   * queries, and supplies the invalidation tracker behind getAll.
   */
  private final RoomDatabase database;

  /**
   * Binds one Record per row into the 21-parameter INSERT that createQuery returns; insertAll
   * feeds it a whole list at once.
   */
  private final EntityInsertionAdapter<Record> insertAdapter;

  /**
   * Binds a Record into the UPDATE that matches the row by id; it needs 22 parameters because the
   * id is bound both as a new value and in the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<Record> updateAdapter;

  /**
   * Reusable statement that empties result_table; it takes no parameters.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * Reusable statement that deletes the one row whose id is bound as its only parameter.
   */
  private final SharedSQLiteStatement deleteByIdStatement;

  /**
   * Each adapter and statement supplies its SQL through createQuery, which Room calls when it
   * needs the compiled statement, so these strings are where the write SQL is defined.
   */
  public RecordDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Record>(database) {
      @Override
      public String createQuery() {
        // OR IGNORE makes SQLite skip a row that would break a constraint instead of failing the
        // batch. nullif(?, 0) turns an id of 0 into NULL, so a Record whose id was never set is
        // inserted without an explicit id, leaving SQLite to assign one when id is an integer
        // primary key; any other id is stored as given.
        return "INSERT OR IGNORE INTO `result_table` (`id`,`content_name`,`exam_type`,`total_score`,`total_time_spent`,`time_provided`,`total_mark`,`total_attempted`,`user_id`,`exam_mode`,`subjects`,`scores`,`marks`,`time_spents`,`number_questions`,`views`,`attempteds`,`correctly_attempteds`,`gradable_questions`,`score_by_topics`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Record entity) {
        // Parameter positions follow the column list in createQuery: 1 is id, 2 content_name, 3
        // exam_type and so on up to 21 entry_date. Reordering either the columns or these calls
        // silently writes values into the wrong columns. Nullable String fields bind NULL
        // explicitly; primitive fields are bound directly.
        stmt.bindLong(1, entity.id);
        if (entity.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.name);
        }
        if (entity.subject == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.subject);
        }
        // Positions 4 to 9 take the numeric fields: score into total_score, correct into
        // total_time_spent, total into time_provided, percent into total_mark, time into
        // total_attempted and round into user_id. The readers below use the same pairs in reverse.
        stmt.bindDouble(4, entity.score);
        stmt.bindLong(5, entity.correct);
        stmt.bindLong(6, entity.total);
        stmt.bindDouble(7, entity.percent);
        stmt.bindLong(8, entity.time);
        stmt.bindLong(9, entity.round);
        if (entity.tag == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.tag);
        }
        // Positions 11 to 20 pair the remaining String fields with the columns in the same order,
        // for example platform into subjects and source into score_by_topics.
        if (entity.platform == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.platform);
        }
        if (entity.school == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.school);
        }
        if (entity.state == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.state);
        }
        if (entity.country == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, entity.country);
        }
        if (entity.username == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, entity.username);
        }
        if (entity.detail == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, entity.detail);
        }
        if (entity.level == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, entity.level);
        }
        if (entity.note == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, entity.note);
        }
        if (entity.extra == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, entity.extra);
        }
        if (entity.source == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, entity.source);
        }
        // The last value, date, fills entry_date, the column the list readers sort by.
        stmt.bindLong(21, entity.date);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Record>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement with an error, undoing only
        // its own change. Every column, id included, is rewritten; the trailing ? selects the row,
        // so a Record whose id matches no row changes nothing.
        return "UPDATE OR ABORT `result_table` SET `id` = ?,`content_name` = ?,`exam_type` = ?,`total_score` = ?,`total_time_spent` = ?,`time_provided` = ?,`total_mark` = ?,`total_attempted` = ?,`user_id` = ?,`exam_mode` = ?,`subjects` = ?,`scores` = ?,`marks` = ?,`time_spents` = ?,`number_questions` = ?,`views` = ?,`attempteds` = ?,`correctly_attempteds` = ?,`gradable_questions` = ?,`score_by_topics` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Record entity) {
        // Positions 1 to 21 match the insert adapter exactly, so the same Record fields land in
        // the same columns on insert and update.
        stmt.bindLong(1, entity.id);
        if (entity.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.name);
        }
        if (entity.subject == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.subject);
        }
        stmt.bindDouble(4, entity.score);
        stmt.bindLong(5, entity.correct);
        stmt.bindLong(6, entity.total);
        stmt.bindDouble(7, entity.percent);
        stmt.bindLong(8, entity.time);
        stmt.bindLong(9, entity.round);
        if (entity.tag == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.tag);
        }
        if (entity.platform == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.platform);
        }
        if (entity.school == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, entity.school);
        }
        if (entity.state == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, entity.state);
        }
        if (entity.country == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, entity.country);
        }
        if (entity.username == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, entity.username);
        }
        if (entity.detail == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, entity.detail);
        }
        if (entity.level == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, entity.level);
        }
        if (entity.note == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, entity.note);
        }
        if (entity.extra == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, entity.extra);
        }
        if (entity.source == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, entity.source);
        }
        stmt.bindLong(21, entity.date);
        // Binds the WHERE `id` = ? parameter
        stmt.bindLong(22, entity.id);
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // No WHERE clause, so the statement removes every row of result_table.
        final String query = "DELETE FROM result_table";
        return query;
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // One parameter, the id of the row to remove; an id with no matching row deletes nothing.
        final String query = "DELETE FROM result_table WHERE `id`=?";
        return query;
      }
    };
  }

  /**
   * Returns the shared immutable empty list from Collections, so callers must not add to it; doing
   * so throws UnsupportedOperationException.
   */
  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insertAll(List<Record> records) {
    // Room check that throws when a suspending transaction is active, because this method blocks
    // its calling thread on the database.
    this.database.assertNotSuspendingTransaction();
    // One transaction around the whole batch: either all inserts commit together or, if one
    // throws, none do.
    this.database.beginTransaction();
    List<Long> rowIds;
    try {
      // Returns one row id per input Record in input order; a row skipped by OR IGNORE reports -1
      // rather than throwing. An empty input list gives an empty result.
      rowIds = this.insertAdapter.insertAndReturnIdsList(records);
      // Marks the transaction for commit; if insertAndReturnIdsList throws, this is skipped and
      // endTransaction in finally rolls everything back.
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
    return rowIds;
  }

  @Override
  public List<Record> searchByText(String text) {
    // Filters on exam_type equality, then sorts oldest entry_date first, higher total_score first
    // among equal dates, and lower total_time_spent first among equal scores. For example, two
    // rows with the same entry_date and scores 8 and 5 come back as 8 then 5.
    final String sql = "SELECT * FROM result_table WHERE exam_type=? ORDER BY entry_date ASC, total_score DESC, total_time_spent ASC";
    // Borrows a query object from Room's pool with one argument slot; release in finally returns
    // it to the pool.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
    int _argIndex = 1;
    // A null text binds NULL, and exam_type = NULL is never true in SQL, so a null search returns
    // an empty list rather than rows whose exam_type is null.
    if (text == null) {
      statement.bindNull(_argIndex);
    } else {
      statement.bindString(_argIndex, text);
    }
    this.database.assertNotSuspendingTransaction();
    // Runs the query at once on the caller's thread; the cursor must be closed in finally.
    final Cursor cursor = DBUtil.query(this.database, statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // IllegalArgumentException, so renaming a column in the table without updating these names
      // fails on the first read.
      final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      final int contentNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content_name");
      final int examTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "exam_type");
      final int totalScoreIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_score");
      final int totalTimeSpentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_time_spent");
      final int timeProvidedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_provided");
      final int totalMarkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_mark");
      final int totalAttemptedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_attempted");
      final int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
      final int examModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "exam_mode");
      final int subjectsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subjects");
      final int scoresIndex = CursorUtil.getColumnIndexOrThrow(cursor, "scores");
      final int marksIndex = CursorUtil.getColumnIndexOrThrow(cursor, "marks");
      final int timeSpentsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_spents");
      final int numberQuestionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "number_questions");
      final int viewsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "views");
      final int attemptedsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "attempteds");
      final int correctlyAttemptedsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "correctly_attempteds");
      final int gradableQuestionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "gradable_questions");
      final int scoreByTopicsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "score_by_topics");
      final int entryDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entry_date");
      // Sized from the row count so adding rows needs no growth; no matching rows gives an empty
      // list, never null.
      final List<Record> list = new ArrayList<Record>(cursor.getCount());
      while (cursor.moveToNext()) {
        final Record item = new Record();
        item.id = cursor.getLong(idIndex);
        // Text columns may hold NULL, so each is checked and mapped to a null field.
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
        // Same pairs as the insert binding, read in reverse: total_time_spent fills correct,
        // time_provided fills total, total_attempted fills time and user_id fills round, each read
        // with getInt.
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
      // Closing the cursor and releasing the pooled query sit in finally, so a failed column
      // lookup or read still returns the query object to the pool.
      cursor.close();
      statement.release();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is acquired before the transaction and released after endTransaction,
    // so it goes back for reuse even if the delete throws.
    this.database.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement stmt = this.deleteAllStatement.acquire();
    // The delete runs in a transaction, so it removes all rows or, on failure, none.
    this.database.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAllStatement.release(stmt);
    }
  }

  @Override
  public LiveData<List<Record>> getAll() {
    // Newest entry_date first, unlike getAllNow and searchByText, which list oldest first and use
    // further sort keys.
    final String sql = "SELECT * FROM result_table ORDER BY entry_date DESC";
    // The pooled query is acquired once and shared by every run of the callable below, so it is
    // not released after each run.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
    // The tracker observes result_table and reruns the callable whenever that table changes while
    // the LiveData is active, emitting each fresh list; false means the query is not wrapped in a
    // transaction.
    return this.database.getInvalidationTracker().createLiveData(new String[] {"result_table"}, false, new Callable<List<Record>>() {
      @Override
      public List<Record> call() {
        // Each run opens a fresh cursor on the same query and rebuilds the whole list from
        // scratch.
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
          final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
          final int contentNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content_name");
          final int examTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "exam_type");
          final int totalScoreIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_score");
          final int totalTimeSpentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_time_spent");
          final int timeProvidedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_provided");
          final int totalMarkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_mark");
          final int totalAttemptedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_attempted");
          final int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
          final int examModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "exam_mode");
          final int subjectsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subjects");
          final int scoresIndex = CursorUtil.getColumnIndexOrThrow(cursor, "scores");
          final int marksIndex = CursorUtil.getColumnIndexOrThrow(cursor, "marks");
          final int timeSpentsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_spents");
          final int numberQuestionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "number_questions");
          final int viewsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "views");
          final int attemptedsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "attempteds");
          final int correctlyAttemptedsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "correctly_attempteds");
          final int gradableQuestionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "gradable_questions");
          final int scoreByTopicsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "score_by_topics");
          final int entryDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entry_date");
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
            // Same column-to-field pairs as the other readers; a change to one reader must be made
            // in all four and in both bind methods.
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
          // Only the cursor is closed per run; the query has to survive for the next invalidation.
          cursor.close();
        }
      }

      // The query is released only when the observing callable is collected
      @Override
      protected void finalize() {
        statement.release();
      }
    });
  }

  @Override
  public void deleteByIds(List<Long> ids) {
    this.database.assertNotSuspendingTransaction();
    // The IN list needs one placeholder per id, so the SQL is built on each call. With three ids
    // it reads DELETE FROM result_table WHERE id IN (?,?,?); a null list throws
    // NullPointerException at ids.size().
    final StringBuilder sb = StringUtil.newStringBuilder();
    sb.append("DELETE FROM result_table WHERE id IN (");
    final int size = ids.size();
    final int size2 = size;
    StringUtil.appendPlaceholders(sb, size2);
    sb.append(")");
    final String sql = sb.toString();
    // Compiled on each call rather than shared, because its text depends on the list size.
    final androidx.sqlite.db.SupportSQLiteStatement stmt = this.database.compileStatement(sql);
    int _argIndex = 1;
    // Binds ids in list order starting at position 1; a null element binds NULL, which equals no
    // id, so that slot deletes nothing.
    for (Long id : ids) {
      if (id == null) {
        stmt.bindNull(_argIndex);
      } else {
        stmt.bindLong(_argIndex, id);
      }
      _argIndex++;
    }
    // Binding happens before the transaction and only the execution is inside it, so a failure
    // during the delete leaves the table as it was.
    this.database.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public List<Record> getAllNow() {
    // Same ordering as searchByText but with no filter, so it returns every row, oldest first,
    // read synchronously on the calling thread.
    final String sql = "SELECT * FROM result_table ORDER BY entry_date ASC, total_score DESC, total_time_spent ASC";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(this.database, statement, false, null);
    try {
      final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      final int contentNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content_name");
      final int examTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "exam_type");
      final int totalScoreIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_score");
      final int totalTimeSpentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_time_spent");
      final int timeProvidedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_provided");
      final int totalMarkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_mark");
      final int totalAttemptedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_attempted");
      final int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
      final int examModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "exam_mode");
      final int subjectsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subjects");
      final int scoresIndex = CursorUtil.getColumnIndexOrThrow(cursor, "scores");
      final int marksIndex = CursorUtil.getColumnIndexOrThrow(cursor, "marks");
      final int timeSpentsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_spents");
      final int numberQuestionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "number_questions");
      final int viewsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "views");
      final int attemptedsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "attempteds");
      final int correctlyAttemptedsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "correctly_attempteds");
      final int gradableQuestionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "gradable_questions");
      final int scoreByTopicsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "score_by_topics");
      final int entryDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entry_date");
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
        // Mapping identical to searchByText and getAll; keep all readers in step with the binding
        // order.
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
      statement.release();
    }
  }

  @Override
  public Record getById(long id) {
    // LIMIT 1 stops at the first match, so at most one row is mapped.
    final String sql = "SELECT * FROM result_table WHERE `id`=? LIMIT 1";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
    int _argIndex = 1;
    // The id is a primitive long, so no null branch is needed, unlike the text in searchByText.
    statement.bindLong(_argIndex, id);
    this.database.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(this.database, statement, false, null);
    try {
      final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      final int contentNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content_name");
      final int examTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "exam_type");
      final int totalScoreIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_score");
      final int totalTimeSpentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_time_spent");
      final int timeProvidedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_provided");
      final int totalMarkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_mark");
      final int totalAttemptedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_attempted");
      final int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
      final int examModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "exam_mode");
      final int subjectsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subjects");
      final int scoresIndex = CursorUtil.getColumnIndexOrThrow(cursor, "scores");
      final int marksIndex = CursorUtil.getColumnIndexOrThrow(cursor, "marks");
      final int timeSpentsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_spents");
      final int numberQuestionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "number_questions");
      final int viewsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "views");
      final int attemptedsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "attempteds");
      final int correctlyAttemptedsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "correctly_attempteds");
      final int gradableQuestionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "gradable_questions");
      final int scoreByTopicsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "score_by_topics");
      final int entryDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entry_date");
      final Record result;
      // moveToFirst is false when no row has that id; result is then set to null and null is
      // returned rather than an exception.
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
      // As in the other readers, cleanup is in finally, so the query goes back to the pool even
      // when mapping throws.
      cursor.close();
      statement.release();
    }
  }
}
