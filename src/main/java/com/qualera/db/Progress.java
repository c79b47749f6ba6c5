/*
 * Stores per-lecture progress counters and offers batch helpers over them. loadProgress resolves
 * lecture entries to stored rows by key and inserts fresh rows for keys it has not seen.
 * computeStats folds all stored rows into per-category totals, and saveAll writes rows back. Each
 * helper does its database work in an AsyncRunner task and passes its result to the caller in
 * onComplete.
 */
package com.qualera.db;

import app.subscription.LectureEntry;

import app.tutor.LectureProgress;

import app.util2.AsyncRunner;
import app.util2.ResultCallback2;
import app.util2.TimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Progress {
    public long id;

    public String parentName;

    public String name;

    public String type;

    public int correct = 0;
    public int total = 0;
    public int attempts = 0;
    public int streak = 0;

    public String note = "";
    public int rank = 0;

    /**
     * Epoch seconds from TimeFormatter.nowSeconds; loadProgress sets both when it creates the row.
     */
    public long firstSeen = 0;
    public long lastSeen = 0;

    public static void loadProgress(final List<LectureEntry> entries, AppDB.Callback completeListener) {
        // Keyed by the entry objects themselves, so a caller's lookups depend on LectureEntry's
        // equals and hashCode.
        final Map<LectureEntry, Progress> results = new HashMap<>();
        AsyncRunner.TaskCallback taskCallback = new AsyncRunner.TaskCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onBackground() {
                AppDB db = AppDB.getInstance();
                List<String> names = new ArrayList<>();
                for (LectureEntry entry : entries) {
                    names.add(entry.getKey());
                }
                // One query for all keys instead of one per entry; if two stored rows share a
                // name, the later one in the list wins in progressMap.
                List<Progress> records = db.progressDao().findByNames(names);
                Map<String, Progress> progressMap = new HashMap<>();
                for (Progress record : records) {
                    progressMap.put(record.name, record);
                }

                for (LectureEntry taskInfo : entries) {
                    String name = taskInfo.getKey();
                    if (progressMap.containsKey(name)) {
                        results.put(taskInfo, progressMap.get(name));
                    } else {
                        // A key with no stored row gets a new row with zero counters, inserted at
                        // once so its id is set before it is returned.
                        Progress record = new Progress();
                        record.parentName = taskInfo.getSubject().name;
                        record.name = name;
                        record.type = taskInfo.type;
                        record.firstSeen = TimeFormatter.nowSeconds();
                        record.lastSeen = TimeFormatter.nowSeconds();
                        record.id = db.progressDao().insert(record);
                        results.put(taskInfo, record);
                    }
                }
            }

            @Override
            public void onComplete() {
                if (completeListener != null) {
                    completeListener.onResult(results);
                }
            }
        };
        new AsyncRunner(taskCallback).execute();
    }

    /**
     * groups maps each category to its entries; the callback gets one LectureProgress per
     * category, including categories that have no stored rows.
     */
    public static void computeStats(Map<String, List<LectureEntry>> groups, ResultCallback2<Map<String, LectureProgress>> resultCallback) {
        final Map<String, LectureProgress> results = new HashMap<>();
        AsyncRunner.TaskCallback taskCallback = new AsyncRunner.TaskCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onBackground() {
                Map<String, String> nameToCategoryMap = new HashMap<>();
                for (String category : groups.keySet()) {
                    for (LectureEntry task : groups.get(category)) {
                        // If one key appears in several categories, the category visited last
                        // claims it, so its row is counted only once.
                        nameToCategoryMap.put(task.getKey(), category);
                    }
                    LectureProgress progress = new LectureProgress();
                    progress.category = category;
                    // count is the number of entries, not of stored rows, and later serves as the
                    // divisor for rank.
                    progress.count = groups.get(category).size();
                    results.put(category, progress);
                }

                List<Progress> records = AppDB.getInstance().progressDao().getAll();
                for (Progress record : records) {
                    String name = record.name;
                    if (!nameToCategoryMap.containsKey(name)) {
                        // Rows whose name belongs to no group are ignored.
                        continue;
                    }
                    String category = nameToCategoryMap.get(name);
                    LectureProgress progress = results.get(category);
                    progress.rank += record.rank;
                    progress.correct += record.correct;
                    progress.total += record.total;
                }

                for (LectureProgress progress : results.values()) {
                    if (progress.count == 0) {
                        continue;
                    }
                    // Integer division of the summed rank by entry count: 3 entries ranked 2, 3
                    // and 4 give 9 / 3 = 3, and ranks 1, 1 and 2 give 4 / 3 = 1. Entries without a
                    // row add 0, and empty categories are skipped above to avoid dividing by zero.
                    progress.rank = progress.rank / progress.count;
                }

            }

            @Override
            public void onComplete() {
                if (resultCallback != null) {
                    resultCallback.onResult(results);
                }
            }
        };
        new AsyncRunner(taskCallback).execute();
    }

    /**
     * Saves one row through saveAll; the runnable receives no result.
     */
    public static void saveAndRun(Progress task, Runnable completeListener) {
        List<Progress> data = new ArrayList<>();
        data.add(task);
        saveAll(data, completeListener);
    }

    public static void saveAll(final List<Progress> objects, final Runnable completeListener) {
        AsyncRunner.TaskCallback callback = new AsyncRunner.TaskCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onBackground() {
                // Writes all the given rows in one DAO call.
                AppDB.getInstance().progressDao().updateAll(objects);
            }

            @Override
            public void onComplete() {
                if (completeListener != null) {
                    completeListener.run();
                }
            }
        };
        new AsyncRunner(callback).execute();
    }
}
