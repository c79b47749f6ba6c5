/*
 * Keeps the best score for each tag and subject pair. saveAsync queues each save on a
 * single-thread executor, so one save's find-or-create, comparison and update finish before the
 * next save starts. findOrCreate is the synchronous core shared by saveAsync and loadOrCreate.
 * toMap turns a row into the map form that loadAllAsMap returns.
 */
package com.qualera.db;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util2.AsyncRunner;

public class SubjectScore {
    public long id;

    public String tag;

    public String subject;

    public double score;
    public double percent;
    public int time;

    public long updateDate;

    /** The one thread for saveAsync's saves and loadAllAsMap's read, so a read follows every save started before it. */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Blocks the caller until the read finishes; an interruption, or a failure inside the read,
     * surfaces as IllegalStateException.
     */
    public static Map<String, Map<String, Object>> loadAllAsMap() {
        try {
            return EXECUTOR.submit(SubjectScore::readAllAsMap).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Map<String, Object>> readAllAsMap() {
        List<SubjectScore> items = AppDB.getInstance().subjectScoreDao().getAll();
        Map<String, Map<String, Object>> results = new HashMap<>();
        for (SubjectScore score : items) {
            // The key is tag and subject joined with no separator; for example, tag a with subject
            // bc gives abc. A later row replaces an earlier one with the same key.
            results.put(score.tag + score.subject, score.toMap());
        }
        return results;
    }

    public static void loadOrCreate(final String tag, final String subject, AppDB.Callback callback) {
        final SubjectScore[] results = new SubjectScore[1];
        // Runs through AsyncRunner rather than EXECUTOR, so the executor's ordering does not cover
        // this call.
        AsyncRunner.TaskCallback taskCallback = new AsyncRunner.TaskCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onBackground() {
                results[0] = SubjectScore.findOrCreate(tag, subject);
            }

            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onResult(results[0]);
                }
            }
        };
        new AsyncRunner(taskCallback).execute();
    }

    public static SubjectScore findOrCreate(String tag, String subject) {
        AppDB db = AppDB.getInstance();
        SubjectScore existing = db.subjectScoreDao().findByTagAndSubject(tag, subject);
        // A missing pair gets a zeroed row, inserted at once so that it has an id; its zero score
        // and time make isBetterThan accept the next save.
        if (existing == null) {
            existing = new SubjectScore();
            existing.tag = tag;
            existing.subject = subject;
            existing.score = 0;
            existing.time = 0;
            existing.percent = 0;
            existing.updateDate = System.currentTimeMillis() / 1000;
            existing.id = db.subjectScoreDao().insert(existing);
        }
        return existing;
    }

    public static void saveAsync(final SubjectScore score) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SubjectScore existing = findOrCreate(score.tag, score.subject);
                // Only an improvement is written, so a worse result never replaces the stored one.
                if (score.isBetterThan(existing)) {
                    existing.score = score.score;
                    existing.percent = score.percent;
                    existing.time = score.time;
                    existing.updateDate = System.currentTimeMillis() / 1000;
                    AppDB.getInstance().subjectScoreDao().update(existing);
                }
            }
        });
    }

    public boolean isBetterThan(SubjectScore existing) {
        // A zero score with zero time marks a row that was never improved, so any save replaces
        // it, even one scoring 0.
        if (existing.score == 0 && existing.time == 0) {
            return true;
        }
        if (this.score == 0) {
            return false;
        }
        // A higher score wins, and on a tie the lower time wins: existing 80 with time 120 against
        // a new 80 with time 100 gives true, while a new 70 gives false.
        return this.score > existing.score || (this.score == existing.score && this.time < existing.time);
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("tag", tag);
        map.put("subject", subject);
        map.put("score", score);
        map.put("percent", percent);
        map.put("time", time);
        map.put("update_date", updateDate);
        return map;
    }
}
