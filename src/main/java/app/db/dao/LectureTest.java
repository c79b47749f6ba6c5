/*
 * Keeps one test-result record per material code and offers two asynchronous helpers that reach it
 * through AppDB.getInstance().tagDao(). Each helper does its database work in the AsyncRunner
 * background step and keeps the result in a one-slot array. It passes that result to its callback
 * only in the completion step, so nothing is available when the static method returns.
 */
package app.db.dao;

import com.qualera.db.AppDB;

import app.subscription.LectureEntry;
import app.util2.AsyncRunner;
import app.util2.ResultCallback2;
import app.util2.TimeFormatter;

public class LectureTest {
  /**
   * Stays 0 until the row is inserted. The insert binds 0 as NULL so SQLite assigns the key, and
   * loadOrCreate stores that key back here.
   */
  public long id;

  public String materialCode;

  public int firstScore = 0;

  public int bestScore = 0;

  public int attemptCount = 0;

  public int bestAttemptNumber = 0;

  public String firstResult = "";

  public String bestResult = "";

  public int firstTimeSpent = 0;

  public int bestTimeSpent = 0;

  public long firstDate = 0L;

  public long bestDate = 0L;

  public long lastDate = 0L;

  public long entryDate = 0L;

  public LectureTest() {
  }

  // Load the test record for a material code from the database
  public static void loadByMaterial(final String materialCode, final ResultCallback2<LectureTest> callback) {
    // One-slot array because the anonymous task may only capture effectively final locals;
    // onBackground fills it and onComplete reads it.
    final LectureTest[] lectureTest = new LectureTest[1];

    new AsyncRunner(new AsyncRunner.TaskCallback() {
      @Override
      public void onBefore() {
      }

      @Override
      public void onBackground() {
        AppDB db = AppDB.getInstance();

        lectureTest[0] = db.tagDao().findByMaterialCode(materialCode);
      }

      @Override
      public void onComplete() {
        if (callback != null) {
          callback.onResult(lectureTest[0]);
        }
      }
    }).execute();
  }

  // A higher score wins; on an equal score, less time spent wins
  public boolean isBetterScore(int newScore, int newTimeSpent) {
    // Example: with bestScore 80 and bestTimeSpent 120, (85, 300) and (80, 100) are better, while
    // (80, 120) and (79, 10) are not.
    if (newScore > bestScore)
      return true;

    if (newScore < bestScore)
      return false;

    return newTimeSpent < bestTimeSpent;
  }

  // Loads the record for the entry or creates it; callback may change it before it is saved
  public static void loadOrCreate(final LectureEntry entry, final ResultCallback2<LectureTest> callback,
      final ResultCallback2<LectureTest> onDone) {
    final LectureTest[] metrics = new LectureTest[1];

    AsyncRunner.TaskCallback task = new AsyncRunner.TaskCallback() {

      public void onBefore() {

      }

      public void onBackground() {
        AppDB db = AppDB.getInstance();

        LectureTest existingMetrics = db.tagDao().findByMaterialCode(entry.getKey());

        if (existingMetrics != null) {

          // The callback runs inside the background step, before the write, so whatever it changes
          // on the loaded row is what update() saves. The update runs even when callback is null.
          if (callback != null)
            callback.onResult(existingMetrics);

          db.tagDao().update(existingMetrics);
          metrics[0] = existingMetrics;

        } else {

          LectureTest newMetrics = new LectureTest();

          newMetrics.materialCode = entry.getKey();
          newMetrics.lastDate = TimeFormatter.nowSeconds();
          newMetrics.entryDate = TimeFormatter.nowSeconds();

          if (callback != null)
            callback.onResult(newMetrics);

          // Keeps the insert's returned key so later update() calls, which match by id, find this
          // row.
          newMetrics.id = db.tagDao().insert(newMetrics);
          metrics[0] = newMetrics;
        }
      }

      public void onComplete() {
        if (onDone != null)
          onDone.onResult(metrics[0]);
      }

    };

    new AsyncRunner(task).execute();
  }

}
