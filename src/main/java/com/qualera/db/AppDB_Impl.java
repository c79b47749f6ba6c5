/*
 * Implements the abstract AppDB as a Room database holding thirteen SQLite tables and twelve
 * data-access objects. Each DAO getter builds its implementation lazily, at most once per database
 * object, under a lock on this object, and passes this database to the constructor.
 * createOpenHelper wires a RoomOpenHelper delegate that creates, drops, opens and validates the
 * schema at version 18. createInvalidationTracker lists the same thirteen tables so change
 * observers learn which ones a write touched. The table list is repeated in the tracker,
 * createAllTables, dropAllTables, onValidateSchema and clearAllTables, and all five must change
 * together.
 */
package com.qualera.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.db.dao.BookmarkDao;
import app.db.dao.BookmarkDaoImpl;
import app.db.dao.ChallengeResultDao;
import app.db.dao.ChallengeResultDaoImpl;
import app.db.dao.DaoFactory;
import app.db.dao.ProgressDaoImpl;
import app.db.dao.TaskDao;
import app.db.dao.LectureTestDao;
import app.db.dao.LectureTestDaoImpl;
import app.db.dao.MessageDao;
import app.db.dao.MessageDaoImpl;
import app.db.dao.NotifyDaoFactory;
import app.db.dao.TaskDaoImpl;
import app.db.dao.RecordDao;
import app.db.dao.ProgressDao;
import app.db.dao.RecordDaoImpl;
import app.db.dao.RoundDao;
import app.db.dao.RoundDaoImpl;
import app.db.dao.ScoreDao;
import app.db.dao.ScoreDaoImpl;
import app.db.dao.TutorChatDao;
import app.db.dao.TutorChatDaoImpl;
import app.db.dao.UsageDao;
import app.db.dao.UsageDaoImpl;
import app.db.dao.UserProfileDao;
import app.db.dao.UserDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room finds this class by appending _Impl to the database class name, so renaming either class
 * breaks its reflective lookup. Unchecked and deprecation warnings are silenced for the whole
 * class, including any code added to it later.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDB_Impl extends AppDB {
  // Each DAO field stays null until its getter first runs, then holds that single instance for the
  // life of this database object. volatile lets the unsynchronized first read in a getter see a
  // fully built instance that another thread published inside the lock.
  private volatile BookmarkDao _bookmarkDao;

  private volatile ChallengeResultDao _challengeResultDao;

  private volatile ProgressDao _progressDao;

  private volatile LectureTestDao _lectureTestDao;

  private volatile TaskDao _taskDao;

  private volatile RecordDao _recordDao;

  private volatile ScoreDao _scoreDao;

  private volatile UsageDao _usageDao;

  // Holds the UserProfileDao built as a UserDaoImpl; profileDao is the only method here that reads
  // or writes it.
  private volatile UserProfileDao _userDao;

  private volatile MessageDao _messageDao;

  private volatile RoundDao _roundDao;

  private volatile TutorChatDao _tutorChatDao;

  @Override
  public BookmarkDao activityDao() {
    // Double-checked locking: this outer test skips the lock once the DAO exists. The inner test
    // inside synchronized(this) stops two threads that both saw null from each building a
    // BookmarkDaoImpl. Example: threads A and B call activityDao together; A enters the block and
    // assigns, B waits, re-checks, finds the field set and returns A's instance.
    if (_bookmarkDao != null) {
      return _bookmarkDao;
    } else {
      // Every DAO getter locks on this same database object, so first-time creation of different
      // DAOs is serialized, while calls after creation take the lock-free path.
      synchronized(this) {
        if(_bookmarkDao == null) {
          _bookmarkDao = new BookmarkDaoImpl(this);
        }
        return _bookmarkDao;
      }
    }
  }

  @Override
  public ChallengeResultDao quizResultDao() {
    // Same lazy pattern as activityDao: once the ChallengeResultDaoImpl exists, every caller gets
    // that one instance, never a fresh DAO per call.
    if (_challengeResultDao != null) {
      return _challengeResultDao;
    } else {
      synchronized(this) {
        if(_challengeResultDao == null) {
          _challengeResultDao = new ChallengeResultDaoImpl(this);
        }
        return _challengeResultDao;
      }
    }
  }

  @Override
  public ProgressDao progressDao() {
    // Returns the cached ProgressDaoImpl when one exists; only a first call, or a call racing with
    // it, reaches the lock below.
    if (_progressDao != null) {
      return _progressDao;
    } else {
      synchronized(this) {
        // Re-checked under the lock because another thread may have created the ProgressDaoImpl
        // between the outer test and acquiring the lock.
        if(_progressDao == null) {
          _progressDao = new ProgressDaoImpl(this);
        }
        return _progressDao;
      }
    }
  }

  @Override
  public LectureTestDao tagDao() {
    // Lazily builds the LectureTestDaoImpl returned under the LectureTestDao type; callers share
    // the one instance, so they must not hold per-call state in it.
    if (_lectureTestDao != null) {
      return _lectureTestDao;
    } else {
      synchronized(this) {
        if(_lectureTestDao == null) {
          _lectureTestDao = new LectureTestDaoImpl(this);
        }
        return _lectureTestDao;
      }
    }
  }

  // Returns a TaskDaoImpl under the TaskDao type. Changing either type means updating the
  // matching type-converter entry below.
  @Override
  public TaskDao taskDao() {
    if (_taskDao != null) {
      return _taskDao;
    } else {
      synchronized(this) {
        // Only the thread that still finds the field null inside the lock constructs the
        // TaskDaoImpl; a caller arriving later reuses it.
        if(_taskDao == null) {
          _taskDao = new TaskDaoImpl(this);
        }
        return _taskDao;
      }
    }
  }

  // Returns a RecordDaoImpl under the RecordDao type. Its type-converter entry below is an
  // empty list.
  @Override
  public RecordDao recordDao() {
    // A null field here only means no caller has finished creating the RecordDaoImpl yet; the
    // locked branch handles that case.
    if (_recordDao != null) {
      return _recordDao;
    } else {
      synchronized(this) {
        if(_recordDao == null) {
          _recordDao = new RecordDaoImpl(this);
        }
        return _recordDao;
      }
    }
  }

  @Override
  public RoundDao roundDao() {
    // Returns the shared RoundDaoImpl. The unique round index in createAllTables applies to
    // whatever this DAO writes, whichever thread created it.
    if (_roundDao != null) {
      return _roundDao;
    } else {
      synchronized(this) {
        if(_roundDao == null) {
          _roundDao = new RoundDaoImpl(this);
        }
        return _roundDao;
      }
    }
  }

  @Override
  public ScoreDao subjectScoreDao() {
    // Lazily creates the ScoreDaoImpl behind the ScoreDao type, once per database object, using
    // the same shared lock as the other getters.
    if (_scoreDao != null) {
      return _scoreDao;
    } else {
      synchronized(this) {
        if(_scoreDao == null) {
          _scoreDao = new ScoreDaoImpl(this);
        }
        return _scoreDao;
      }
    }
  }

  @Override
  public TutorChatDao syncDao() {
    // Builds the TutorChatDaoImpl on first call; the volatile write inside the lock is what later
    // unsynchronized reads see.
    if (_tutorChatDao != null) {
      return _tutorChatDao;
    } else {
      synchronized(this) {
        if(_tutorChatDao == null) {
          _tutorChatDao = new TutorChatDaoImpl(this);
        }
        return _tutorChatDao;
      }
    }
  }

  @Override
  public UsageDao cacheDao() {
    // Returns the one UsageDaoImpl; its writes meet the unique index on usage_table.key declared
    // below.
    if (_usageDao != null) {
      return _usageDao;
    } else {
      synchronized(this) {
        if(_usageDao == null) {
          _usageDao = new UsageDaoImpl(this);
        }
        return _usageDao;
      }
    }
  }

  @Override
  public UserProfileDao profileDao() {
    // Reads _userDao without locking first; only when it is still null does the thread lock and
    // re-check before creating a UserDaoImpl.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDaoImpl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public MessageDao draftDao() {
    // Lazily creates the MessageDaoImpl under the MessageDao type; repeated calls return the same
    // object.
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDaoImpl(this);
        }
        return _messageDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables are mapped, so each tracked name stands for itself and no name
    // redirects to another table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // No database views are declared, so no view name resolves to underlying tables; observers can
    // register only on the real table names listed below.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The thirteen names are the tables whose writes the tracker watches. Room rejects an observer
    // registered on a name absent here, so this list must match the tables built in
    // createAllTables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "bookmark_table","notify_table","practice_table","result_table","score_table","usage_table","user_table","va_table","round_table","challenge_result_table","lecture_activity_table","lecture_test_table","tutor_chat_table");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 18 is the schema version kept in the database file. When an existing file
    // reports a lower version, the open helper upgrades it through the configured migrations and
    // then validates it; when no path exists and destructive fallback is allowed, it calls
    // dropAllTables and then createAllTables. The two strings passed after the delegate are the
    // identity values RoomOpenHelper accepts from room_master_table when it opens an existing
    // file.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(18) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Every table has an AUTOINCREMENT integer id; TEXT columns are nullable, and INTEGER and
        // REAL columns are NOT NULL. onValidateSchema expects exactly this shape, so a change here
        // needs a matching change there and a version bump.
        db.execSQL("CREATE TABLE IF NOT EXISTS `bookmark_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hash` TEXT, `content_name` TEXT, `exam_type` TEXT, `subject` TEXT, `season` TEXT, `question_id` TEXT, `question_no` TEXT, `entry_date` INTEGER NOT NULL)");
        // A unique index on a nullable column lets SQLite hold many rows whose hash is NULL, while
        // a second row with the same non-null hash fails with a constraint error unless the
        // inserting statement resolves conflicts itself.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_bookmark_table_hash` ON `bookmark_table` (`hash`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `notify_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hash` TEXT, `title` TEXT, `category` TEXT, `body` TEXT, `action` TEXT, `read` INTEGER NOT NULL, `deadline_date` INTEGER NOT NULL, `entry_date` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `practice_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content_name` TEXT, `exam_type` TEXT, `subject` TEXT, `season` TEXT, `question_no` TEXT, `season_practice_count` TEXT, `entry_date` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `result_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content_name` TEXT, `exam_type` TEXT, `total_score` REAL NOT NULL, `total_time_spent` INTEGER NOT NULL, `time_provided` INTEGER NOT NULL, `total_mark` REAL NOT NULL, `total_attempted` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `exam_mode` TEXT, `subjects` TEXT, `scores` TEXT, `marks` TEXT, `time_spents` TEXT, `number_questions` TEXT, `views` TEXT, `attempteds` TEXT, `correctly_attempteds` TEXT, `gradable_questions` TEXT, `score_by_topics` TEXT, `entry_date` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `score_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag` TEXT, `subject` TEXT, `score` REAL NOT NULL, `percent` REAL NOT NULL, `time` INTEGER NOT NULL, `update_date` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `usage_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `count` INTEGER NOT NULL, `last_date` INTEGER NOT NULL)");
        // At most one usage_table row per non-null key; rows with a NULL key are not limited by
        // the index.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_usage_table_key` ON `usage_table` (`key`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hash` TEXT, `username` TEXT, `name` TEXT, `phone` TEXT, `country` TEXT, `state` TEXT, `email` TEXT, `photo` TEXT, `regno` TEXT, `subject_combo` TEXT, `school` TEXT, `updated` INTEGER NOT NULL, `entry_date` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `va_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message` TEXT, `sent` INTEGER NOT NULL, `entry_date` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `round_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `result_id` INTEGER NOT NULL, `round` INTEGER NOT NULL, `total_score` REAL NOT NULL, `total_time_spent` INTEGER NOT NULL, `total_mark` REAL NOT NULL, `subjects` TEXT, `started` INTEGER NOT NULL, `entry_date` INTEGER NOT NULL, `submit_date` INTEGER NOT NULL, `posted` INTEGER NOT NULL)");
        // round is NOT NULL, so this unique index allows exactly one round_table row per round
        // value; a second insert with round 3, for example, violates the constraint.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_round_table_round` ON `round_table` (`round`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `challenge_result_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hash` TEXT, `round` INTEGER NOT NULL, `name` TEXT, `username` TEXT, `platform` TEXT, `country` TEXT, `state` TEXT, `school` TEXT, `results` TEXT, `total_score` REAL NOT NULL, `total_time` INTEGER NOT NULL)");
        // Same rule as bookmark_table: a non-null hash may appear only once in
        // challenge_result_table, but NULL hashes may repeat.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_challenge_result_table_hash` ON `challenge_result_table` (`hash`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `lecture_activity_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subject` TEXT, `material_code` TEXT, `material_type` TEXT, `time_spent` INTEGER NOT NULL, `active_time_spent` INTEGER NOT NULL, `attempt_count` INTEGER NOT NULL, `view_count` INTEGER NOT NULL, `state_data` TEXT, `completion_level` INTEGER NOT NULL, `update_date` INTEGER NOT NULL, `entry_date` INTEGER NOT NULL)");
        // material_code is unique within lecture_activity_table only; the same code may also
        // appear once in lecture_test_table under that table's own index.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_lecture_activity_table_material_code` ON `lecture_activity_table` (`material_code`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `lecture_test_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `material_code` TEXT, `first_score` INTEGER NOT NULL, `best_score` INTEGER NOT NULL, `attempt_count` INTEGER NOT NULL, `best_attempt_number` INTEGER NOT NULL, `first_result` TEXT, `best_result` TEXT, `first_time_spent` INTEGER NOT NULL, `best_time_spent` INTEGER NOT NULL, `first_date` INTEGER NOT NULL, `best_date` INTEGER NOT NULL, `last_date` INTEGER NOT NULL, `entry_date` INTEGER NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_lecture_test_table_material_code` ON `lecture_test_table` (`material_code`)");
        // tutor_chat_table has no index, so rows with the same thread_code and material_code are
        // all kept.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tutor_chat_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `thread_code` TEXT, `material_code` TEXT, `message` TEXT, `is_tutor` INTEGER NOT NULL, `entry_date` INTEGER NOT NULL)");
        // room_master_table records which schema produced this file. It is created with IF NOT
        // EXISTS and dropAllTables never drops it, so it survives destructive migration.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps a single identity row. The literal must equal
        // the first identity string passed to RoomOpenHelper at the end of this delegate, or the
        // next open of the file fails Room's identity check.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e6fed97a3d45f76dec1c25697a73e1c4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops only the thirteen entity tables, in the order they are created. room_master_table
        // is left in place and is rewritten by the next createAllTables.
        db.execSQL("DROP TABLE IF EXISTS `bookmark_table`");
        db.execSQL("DROP TABLE IF EXISTS `notify_table`");
        db.execSQL("DROP TABLE IF EXISTS `practice_table`");
        db.execSQL("DROP TABLE IF EXISTS `result_table`");
        db.execSQL("DROP TABLE IF EXISTS `score_table`");
        db.execSQL("DROP TABLE IF EXISTS `usage_table`");
        db.execSQL("DROP TABLE IF EXISTS `user_table`");
        db.execSQL("DROP TABLE IF EXISTS `va_table`");
        db.execSQL("DROP TABLE IF EXISTS `round_table`");
        db.execSQL("DROP TABLE IF EXISTS `challenge_result_table`");
        db.execSQL("DROP TABLE IF EXISTS `lecture_activity_table`");
        db.execSQL("DROP TABLE IF EXISTS `lecture_test_table`");
        db.execSQL("DROP TABLE IF EXISTS `tutor_chat_table`");
        // mCallbacks holds the callbacks added on the database builder and is null when none were
        // added. Each callback is told that the data was wiped before the tables are recreated.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // Runs after createAllTables on a brand-new file, so callbacks can seed rows into tables
        // that already exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is assigned first so that work done through this object sees the open
        // connection. The invalidation tracker then sets up its change-tracking state on that same
        // connection before any callback runs, so writes made by callbacks are already tracked.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // No work is needed before migrations run.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        // After migrations, removes any triggers that carry Room's FTS content-sync name prefix,
        // so a migrated schema keeps none of them.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Builds the expected TableInfo for each table and compares it with what TableInfo.read
        // finds in the file, returning on the first mismatch, so later tables are not checked
        // until that one matches. Column arguments are name, SQL type, not-null flag, primary-key
        // position (1 for id, 0 otherwise) and a null default. The map capacity equals the column
        // count, 9 here.
        final HashMap<String, TableInfo.Column> _columnsBookmarkTable = new HashMap<String, TableInfo.Column>(9);
        _columnsBookmarkTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarkTable.put("hash", new TableInfo.Column("hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarkTable.put("content_name", new TableInfo.Column("content_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarkTable.put("exam_type", new TableInfo.Column("exam_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarkTable.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarkTable.put("season", new TableInfo.Column("season", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarkTable.put("question_id", new TableInfo.Column("question_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarkTable.put("question_no", new TableInfo.Column("question_no", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarkTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmarkTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookmarkTable = new HashSet<TableInfo.Index>(1);
        // An index entry gives the name, the unique flag, the column list and the sort order; a
        // live index with a different name or uniqueness makes the tables unequal.
        _indicesBookmarkTable.add(new TableInfo.Index("index_bookmark_table_hash", true, Arrays.asList("hash"), Arrays.asList("ASC")));
        final TableInfo _infoBookmarkTable = new TableInfo("bookmark_table", _columnsBookmarkTable, _foreignKeysBookmarkTable, _indicesBookmarkTable);
        // TableInfo.read reads the live columns, foreign keys and indices of the named table. A
        // missing table reads as an empty description, which never equals the expected one.
        final TableInfo _existingBookmarkTable = TableInfo.read(db, "bookmark_table");
        if (! _infoBookmarkTable.equals(_existingBookmarkTable)) {
          // The failure message carries both descriptions and names the entity class.
          // RoomOpenHelper turns an invalid result into an IllegalStateException, so opening the
          // database fails instead of running against a mismatched schema.
          return new ValidationResult(false, "bookmark_table(com.qualera.db.BookmarkTable).\n"
                  + " Expected:\n" + _infoBookmarkTable + "\n"
                  + " Found:\n" + _existingBookmarkTable);
        }
        // notify_table has 9 columns: read, deadline_date and entry_date are NOT NULL integers, as
        // in its CREATE statement. It declares no index, so the expected index set stays empty.
        final HashMap<String, TableInfo.Column> _columnsNotifyTable = new HashMap<String, TableInfo.Column>(9);
        _columnsNotifyTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifyTable.put("hash", new TableInfo.Column("hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifyTable.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifyTable.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifyTable.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifyTable.put("action", new TableInfo.Column("action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifyTable.put("read", new TableInfo.Column("read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifyTable.put("deadline_date", new TableInfo.Column("deadline_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotifyTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotifyTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotifyTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotifyTable = new TableInfo("notify_table", _columnsNotifyTable, _foreignKeysNotifyTable, _indicesNotifyTable);
        final TableInfo _existingNotifyTable = TableInfo.read(db, "notify_table");
        if (! _infoNotifyTable.equals(_existingNotifyTable)) {
          return new ValidationResult(false, "notify_table(com.qualera.db.NotifyTable).\n"
                  + " Expected:\n" + _infoNotifyTable + "\n"
                  + " Found:\n" + _existingNotifyTable);
        }
        // practice_table has 8 columns. season_practice_count is declared TEXT and nullable here,
        // matching the CREATE statement, so an INTEGER column of that name would fail validation.
        final HashMap<String, TableInfo.Column> _columnsPracticeTable = new HashMap<String, TableInfo.Column>(8);
        _columnsPracticeTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPracticeTable.put("content_name", new TableInfo.Column("content_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPracticeTable.put("exam_type", new TableInfo.Column("exam_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPracticeTable.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPracticeTable.put("season", new TableInfo.Column("season", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPracticeTable.put("question_no", new TableInfo.Column("question_no", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPracticeTable.put("season_practice_count", new TableInfo.Column("season_practice_count", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPracticeTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPracticeTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPracticeTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPracticeTable = new TableInfo("practice_table", _columnsPracticeTable, _foreignKeysPracticeTable, _indicesPracticeTable);
        final TableInfo _existingPracticeTable = TableInfo.read(db, "practice_table");
        if (! _infoPracticeTable.equals(_existingPracticeTable)) {
          return new ValidationResult(false, "practice_table(com.qualera.db.PracticeTable).\n"
                  + " Expected:\n" + _infoPracticeTable + "\n"
                  + " Found:\n" + _existingPracticeTable);
        }
        // result_table has 21 columns: 8 NOT NULL numeric ones (id, total_score, total_time_spent,
        // time_provided, total_mark, total_attempted, user_id, entry_date) and 13 nullable TEXT
        // ones. total_score and total_mark are REAL, so a live INTEGER column of either name
        // counts as a mismatch.
        final HashMap<String, TableInfo.Column> _columnsResultTable = new HashMap<String, TableInfo.Column>(21);
        _columnsResultTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("content_name", new TableInfo.Column("content_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("exam_type", new TableInfo.Column("exam_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("total_score", new TableInfo.Column("total_score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("total_time_spent", new TableInfo.Column("total_time_spent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("time_provided", new TableInfo.Column("time_provided", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("total_mark", new TableInfo.Column("total_mark", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("total_attempted", new TableInfo.Column("total_attempted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("exam_mode", new TableInfo.Column("exam_mode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("subjects", new TableInfo.Column("subjects", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("scores", new TableInfo.Column("scores", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("marks", new TableInfo.Column("marks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("time_spents", new TableInfo.Column("time_spents", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("number_questions", new TableInfo.Column("number_questions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("views", new TableInfo.Column("views", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("attempteds", new TableInfo.Column("attempteds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("correctly_attempteds", new TableInfo.Column("correctly_attempteds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("gradable_questions", new TableInfo.Column("gradable_questions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("score_by_topics", new TableInfo.Column("score_by_topics", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResultTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysResultTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesResultTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoResultTable = new TableInfo("result_table", _columnsResultTable, _foreignKeysResultTable, _indicesResultTable);
        final TableInfo _existingResultTable = TableInfo.read(db, "result_table");
        if (! _infoResultTable.equals(_existingResultTable)) {
          return new ValidationResult(false, "result_table(com.qualera.db.ResultTable).\n"
                  + " Expected:\n" + _infoResultTable + "\n"
                  + " Found:\n" + _existingResultTable);
        }
        // score_table has 7 columns; score and percent are REAL and time and update_date are
        // INTEGER, all NOT NULL, with no index.
        final HashMap<String, TableInfo.Column> _columnsScoreTable = new HashMap<String, TableInfo.Column>(7);
        _columnsScoreTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreTable.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreTable.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreTable.put("score", new TableInfo.Column("score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreTable.put("percent", new TableInfo.Column("percent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreTable.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreTable.put("update_date", new TableInfo.Column("update_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScoreTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScoreTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScoreTable = new TableInfo("score_table", _columnsScoreTable, _foreignKeysScoreTable, _indicesScoreTable);
        final TableInfo _existingScoreTable = TableInfo.read(db, "score_table");
        if (! _infoScoreTable.equals(_existingScoreTable)) {
          return new ValidationResult(false, "score_table(com.qualera.db.ScoreTable).\n"
                  + " Expected:\n" + _infoScoreTable + "\n"
                  + " Found:\n" + _existingScoreTable);
        }
        // usage_table has 4 columns plus the unique index on key; dropping that index from the
        // file would make validation fail even if every column matched.
        final HashMap<String, TableInfo.Column> _columnsUsageTable = new HashMap<String, TableInfo.Column>(4);
        _columnsUsageTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsageTable.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsageTable.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsageTable.put("last_date", new TableInfo.Column("last_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsageTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsageTable = new HashSet<TableInfo.Index>(1);
        _indicesUsageTable.add(new TableInfo.Index("index_usage_table_key", true, Arrays.asList("key"), Arrays.asList("ASC")));
        final TableInfo _infoUsageTable = new TableInfo("usage_table", _columnsUsageTable, _foreignKeysUsageTable, _indicesUsageTable);
        final TableInfo _existingUsageTable = TableInfo.read(db, "usage_table");
        if (! _infoUsageTable.equals(_existingUsageTable)) {
          return new ValidationResult(false, "usage_table(com.qualera.db.UsageTable).\n"
                  + " Expected:\n" + _infoUsageTable + "\n"
                  + " Found:\n" + _existingUsageTable);
        }
        // user_table has 14 columns, all TEXT except id, updated and entry_date, and no index, so
        // duplicate hash or username values are accepted.
        final HashMap<String, TableInfo.Column> _columnsUserTable = new HashMap<String, TableInfo.Column>(14);
        _columnsUserTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("hash", new TableInfo.Column("hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("photo", new TableInfo.Column("photo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("regno", new TableInfo.Column("regno", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("subject_combo", new TableInfo.Column("subject_combo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("school", new TableInfo.Column("school", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserTable = new TableInfo("user_table", _columnsUserTable, _foreignKeysUserTable, _indicesUserTable);
        final TableInfo _existingUserTable = TableInfo.read(db, "user_table");
        if (! _infoUserTable.equals(_existingUserTable)) {
          return new ValidationResult(false, "user_table(com.qualera.db.UserTable).\n"
                  + " Expected:\n" + _infoUserTable + "\n"
                  + " Found:\n" + _existingUserTable);
        }
        // va_table has 4 columns; sent is a NOT NULL INTEGER and message is nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsVaTable = new HashMap<String, TableInfo.Column>(4);
        _columnsVaTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVaTable.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVaTable.put("sent", new TableInfo.Column("sent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVaTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVaTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVaTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVaTable = new TableInfo("va_table", _columnsVaTable, _foreignKeysVaTable, _indicesVaTable);
        final TableInfo _existingVaTable = TableInfo.read(db, "va_table");
        if (! _infoVaTable.equals(_existingVaTable)) {
          return new ValidationResult(false, "va_table(com.qualera.db.VATable).\n"
                  + " Expected:\n" + _infoVaTable + "\n"
                  + " Found:\n" + _existingVaTable);
        }
        // round_table has 11 columns, all NOT NULL except subjects, and the expected set must
        // include the unique index on round.
        final HashMap<String, TableInfo.Column> _columnsRoundTable = new HashMap<String, TableInfo.Column>(11);
        _columnsRoundTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoundTable.put("result_id", new TableInfo.Column("result_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoundTable.put("round", new TableInfo.Column("round", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoundTable.put("total_score", new TableInfo.Column("total_score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoundTable.put("total_time_spent", new TableInfo.Column("total_time_spent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoundTable.put("total_mark", new TableInfo.Column("total_mark", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoundTable.put("subjects", new TableInfo.Column("subjects", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoundTable.put("started", new TableInfo.Column("started", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoundTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoundTable.put("submit_date", new TableInfo.Column("submit_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoundTable.put("posted", new TableInfo.Column("posted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoundTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoundTable = new HashSet<TableInfo.Index>(1);
        _indicesRoundTable.add(new TableInfo.Index("index_round_table_round", true, Arrays.asList("round"), Arrays.asList("ASC")));
        final TableInfo _infoRoundTable = new TableInfo("round_table", _columnsRoundTable, _foreignKeysRoundTable, _indicesRoundTable);
        final TableInfo _existingRoundTable = TableInfo.read(db, "round_table");
        if (! _infoRoundTable.equals(_existingRoundTable)) {
          return new ValidationResult(false, "round_table(com.qualera.db.RoundTable).\n"
                  + " Expected:\n" + _infoRoundTable + "\n"
                  + " Found:\n" + _existingRoundTable);
        }
        // challenge_result_table has 12 columns; total_score is REAL and round and total_time are
        // INTEGER, and the unique hash index must be present.
        final HashMap<String, TableInfo.Column> _columnsChallengeResultTable = new HashMap<String, TableInfo.Column>(12);
        _columnsChallengeResultTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeResultTable.put("hash", new TableInfo.Column("hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeResultTable.put("round", new TableInfo.Column("round", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeResultTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeResultTable.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeResultTable.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeResultTable.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeResultTable.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeResultTable.put("school", new TableInfo.Column("school", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeResultTable.put("results", new TableInfo.Column("results", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeResultTable.put("total_score", new TableInfo.Column("total_score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeResultTable.put("total_time", new TableInfo.Column("total_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChallengeResultTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChallengeResultTable = new HashSet<TableInfo.Index>(1);
        _indicesChallengeResultTable.add(new TableInfo.Index("index_challenge_result_table_hash", true, Arrays.asList("hash"), Arrays.asList("ASC")));
        final TableInfo _infoChallengeResultTable = new TableInfo("challenge_result_table", _columnsChallengeResultTable, _foreignKeysChallengeResultTable, _indicesChallengeResultTable);
        final TableInfo _existingChallengeResultTable = TableInfo.read(db, "challenge_result_table");
        if (! _infoChallengeResultTable.equals(_existingChallengeResultTable)) {
          return new ValidationResult(false, "challenge_result_table(com.qualera.db.ChallengeResultTable).\n"
                  + " Expected:\n" + _infoChallengeResultTable + "\n"
                  + " Found:\n" + _existingChallengeResultTable);
        }
        // lecture_activity_table has 12 columns, with five NOT NULL counters or timings plus
        // update_date and entry_date, and a unique index on material_code.
        final HashMap<String, TableInfo.Column> _columnsLectureActivityTable = new HashMap<String, TableInfo.Column>(12);
        _columnsLectureActivityTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureActivityTable.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureActivityTable.put("material_code", new TableInfo.Column("material_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureActivityTable.put("material_type", new TableInfo.Column("material_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureActivityTable.put("time_spent", new TableInfo.Column("time_spent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureActivityTable.put("active_time_spent", new TableInfo.Column("active_time_spent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureActivityTable.put("attempt_count", new TableInfo.Column("attempt_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureActivityTable.put("view_count", new TableInfo.Column("view_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureActivityTable.put("state_data", new TableInfo.Column("state_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureActivityTable.put("completion_level", new TableInfo.Column("completion_level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureActivityTable.put("update_date", new TableInfo.Column("update_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureActivityTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLectureActivityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLectureActivityTable = new HashSet<TableInfo.Index>(1);
        _indicesLectureActivityTable.add(new TableInfo.Index("index_lecture_activity_table_material_code", true, Arrays.asList("material_code"), Arrays.asList("ASC")));
        final TableInfo _infoLectureActivityTable = new TableInfo("lecture_activity_table", _columnsLectureActivityTable, _foreignKeysLectureActivityTable, _indicesLectureActivityTable);
        final TableInfo _existingLectureActivityTable = TableInfo.read(db, "lecture_activity_table");
        if (! _infoLectureActivityTable.equals(_existingLectureActivityTable)) {
          return new ValidationResult(false, "lecture_activity_table(com.qualera.db.LectureActivityTable).\n"
                  + " Expected:\n" + _infoLectureActivityTable + "\n"
                  + " Found:\n" + _existingLectureActivityTable);
        }
        // lecture_test_table has 14 columns; only material_code, first_result and best_result are
        // nullable TEXT, and material_code carries a unique index.
        final HashMap<String, TableInfo.Column> _columnsLectureTestTable = new HashMap<String, TableInfo.Column>(14);
        _columnsLectureTestTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureTestTable.put("material_code", new TableInfo.Column("material_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureTestTable.put("first_score", new TableInfo.Column("first_score", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureTestTable.put("best_score", new TableInfo.Column("best_score", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureTestTable.put("attempt_count", new TableInfo.Column("attempt_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureTestTable.put("best_attempt_number", new TableInfo.Column("best_attempt_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureTestTable.put("first_result", new TableInfo.Column("first_result", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureTestTable.put("best_result", new TableInfo.Column("best_result", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureTestTable.put("first_time_spent", new TableInfo.Column("first_time_spent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureTestTable.put("best_time_spent", new TableInfo.Column("best_time_spent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureTestTable.put("first_date", new TableInfo.Column("first_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureTestTable.put("best_date", new TableInfo.Column("best_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureTestTable.put("last_date", new TableInfo.Column("last_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLectureTestTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLectureTestTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLectureTestTable = new HashSet<TableInfo.Index>(1);
        _indicesLectureTestTable.add(new TableInfo.Index("index_lecture_test_table_material_code", true, Arrays.asList("material_code"), Arrays.asList("ASC")));
        final TableInfo _infoLectureTestTable = new TableInfo("lecture_test_table", _columnsLectureTestTable, _foreignKeysLectureTestTable, _indicesLectureTestTable);
        final TableInfo _existingLectureTestTable = TableInfo.read(db, "lecture_test_table");
        if (! _infoLectureTestTable.equals(_existingLectureTestTable)) {
          return new ValidationResult(false, "lecture_test_table(com.qualera.db.LectureTestTable).\n"
                  + " Expected:\n" + _infoLectureTestTable + "\n"
                  + " Found:\n" + _existingLectureTestTable);
        }
        // tutor_chat_table has 6 columns; is_tutor is a NOT NULL INTEGER, and the table has no
        // index, so the expected index set is empty.
        final HashMap<String, TableInfo.Column> _columnsTutorChatTable = new HashMap<String, TableInfo.Column>(6);
        _columnsTutorChatTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTutorChatTable.put("thread_code", new TableInfo.Column("thread_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTutorChatTable.put("material_code", new TableInfo.Column("material_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTutorChatTable.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTutorChatTable.put("is_tutor", new TableInfo.Column("is_tutor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTutorChatTable.put("entry_date", new TableInfo.Column("entry_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTutorChatTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTutorChatTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTutorChatTable = new TableInfo("tutor_chat_table", _columnsTutorChatTable, _foreignKeysTutorChatTable, _indicesTutorChatTable);
        final TableInfo _existingTutorChatTable = TableInfo.read(db, "tutor_chat_table");
        if (! _infoTutorChatTable.equals(_existingTutorChatTable)) {
          return new ValidationResult(false, "tutor_chat_table(com.qualera.db.TutorChatTable).\n"
                  + " Expected:\n" + _infoTutorChatTable + "\n"
                  + " Found:\n" + _existingTutorChatTable);
        }
        // Reached only when all thirteen tables match; the message is null because only a failed
        // result carries one.
        return new ValidationResult(true, null);
      }
    }, "e6fed97a3d45f76dec1c25697a73e1c4", "fae84f9c77c85e3544674810e50e2193");
    // configuration.name may be null, which the SQLite open helper treats as an in-memory
    // database. The RoomOpenHelper set as callback receives the create, upgrade and open events
    // and routes them to the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory held in the configuration chooses the SQLite implementation. The helper is
    // returned without opening a connection, so no create or migration work happens until a
    // database is first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so Room receives an empty list, and any version change must
    // be covered by migrations supplied in the configuration or by destructive fallback.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because no auto-migration needs a spec; Room compares this set with the spec instances
    // given to the builder.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries, since
    // deleting every row and then vacuuming can block for a long time.
    super.assertNotMainThread();
    // The writable handle is taken before the transaction starts, and the same handle is used for
    // the checkpoint and VACUUM in the finally block.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction. If any DELETE throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back, leaving every table as it was.
      super.beginTransaction();
      // No table declares a foreign key, so delete order does not matter. DELETE does not reset
      // the AUTOINCREMENT counters in sqlite_sequence, so a table whose last id was 57 gives its
      // next inserted row id 58.
      for (String _table : new String[] {"bookmark_table", "notify_table", "practice_table", "result_table", "score_table", "usage_table", "user_table", "va_table", "round_table", "challenge_result_table", "lecture_activity_table", "lecture_test_table", "tutor_chat_table"}) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      // Runs after both success and failure: it commits or rolls back, and lets the invalidation
      // tracker notify observers of the cleared tables.
      super.endTransaction();
      // A full WAL checkpoint copies logged pages into the main file before VACUUM. The cursor is
      // closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open on this connection, for example when clearAllTables is called from within
      // another transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keys are DAO types and values are the converter classes the matching implementation reports
    // needing. During initialization Room looks for an instance of each listed class among the
    // converters given to the builder and fails if one is missing.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BookmarkDao.class, BookmarkDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TaskDao.class, TaskDaoImpl.getRequiredConverters());
    // Keyed by DaoFactory, with the list that NotifyDaoFactory reports.
    _typeConvertersMap.put(DaoFactory.class, NotifyDaoFactory.getRequiredConverters());
    // An empty list means the RecordDao implementation needs no type converters.
    _typeConvertersMap.put(RecordDao.class, RecordDaoImpl.emptyClassList());
    _typeConvertersMap.put(ScoreDao.class, ScoreDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UsageDao.class, UsageDaoImpl.getRequiredConverters());
    // Keyed by UserProfileDao, with the list read from UserDaoImpl.requiredConverters.
    _typeConvertersMap.put(UserProfileDao.class, UserDaoImpl.requiredConverters());
    _typeConvertersMap.put(MessageDao.class, MessageDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RoundDao.class, RoundDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ChallengeResultDao.class, ChallengeResultDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ProgressDao.class, ProgressDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LectureTestDao.class, LectureTestDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TutorChatDao.class, TutorChatDaoImpl.getRequiredConverters());
    // Thirteen entries, one per put above; Room checks only the DAOs present in this map, so a DAO
    // left out is treated as needing no converters.
    return _typeConvertersMap;
  }
}
