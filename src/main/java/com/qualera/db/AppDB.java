/*
 * Keeps one lazily built Room database for the app and exposes one DAO accessor per table. It also
 * defines the Callback type that the entity classes use to report the results of their tasks.
 */
package com.qualera.db;

import android.content.Context;

import com.gallatec.qualera.AppController;

import app.db.dao.BookmarkDao;
import app.db.dao.ChallengeResultDao;
import app.db.dao.TaskDao;
import app.db.dao.LectureTestDao;
import app.db.dao.MessageDao;
import app.db.dao.RecordDao;
import app.db.dao.ProgressDao;
import app.db.dao.RoundDao;
import app.db.dao.UserProfileDao;
import app.db.dao.ScoreDao;
import app.db.dao.TutorChatDao;
import app.db.dao.UsageDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * Every DAO accessor below is implemented by AppDB_Impl, which the builder chain in buildDatabase
 * creates.
 */
public abstract class AppDB extends RoomDatabase {
    /**
     * Null until the first getInstance call; after that every caller shares this object.
     */
    static AppDB instance = null;

    public static AppDB getInstance() {
        // Takes the application context from AppController, so callers need no Context of their
        // own.
        return buildDatabase(AppController.getInstance().getApplicationContext());
    }

    private static AppDB buildDatabase(Context context) {
        if (instance == null) {
            // allowMainThreadQueries lets synchronous callers such as Round.createRounds query
            // without Room's main-thread check. fallbackToDestructiveMigration drops and recreates
            // the tables when the schema version changes without a migration, so stored rows are
            // lost.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDB.class, "iafsawiicbtrepo").allowMainThreadQueries().fallbackToDestructiveMigration().build();
        }
        return instance;
    }

    public abstract ChallengeResultDao quizResultDao();
    public abstract TaskDao taskDao();
    public abstract ScoreDao subjectScoreDao();
    public abstract ProgressDao progressDao();
    public abstract UserProfileDao profileDao();
    public abstract UsageDao cacheDao();
    public abstract RoundDao roundDao();
    public abstract BookmarkDao activityDao();
    public abstract MessageDao draftDao();
    public abstract RecordDao recordDao();
    public abstract LectureTestDao tagDao();
    public abstract TutorChatDao syncDao();

    /**
     * The value depends on the caller: null for clears and deletes, the generated id list for
     * inserts, and a list, map or single entity for loads, so receivers cast according to the call
     * they made.
     */
    public interface Callback {
        void onResult(Object value);
    }
}
