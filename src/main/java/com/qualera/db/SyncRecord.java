/*
 * Persists SyncRecord rows through AppDB's draftDao, running each database call in an AsyncRunner
 * background step and reporting to an optional Callback from onComplete. save and createAndSave
 * both pass a single record into insertAll, which collects the row ids returned by the insert.
 * saveAll updates existing rows instead and reports null. A null callback is allowed everywhere
 * and skips the report.
 */
package com.qualera.db;

import java.util.ArrayList;
import java.util.List;

import app.util2.AsyncRunner;
import app.util2.AsyncRunner.TaskCallback;
import com.qualera.db.AppDB.Callback;

public class SyncRecord {

    public long rowId;

    public String key;
    public long timestamp;
    public boolean synced;

    /**
     * Inserts one record through insertAll.
     */
    public static void save(SyncRecord record, final Callback callback) {

        List<SyncRecord> list = new ArrayList<>();
        list.add(record);
        insertAll(list, callback);
    }

    public static void createAndSave(String key, Callback callback) {

        SyncRecord record = new SyncRecord();
        record.key = key;
        // Whole seconds since the epoch, not milliseconds.
        record.timestamp = System.currentTimeMillis() / 1000L;
        record.synced = false;
        save(record, callback);
    }

    public static void insertAll(final List<SyncRecord> records, final Callback callback) {

        // Written in onBackground and read in onComplete, so the callback sees the ids only after
        // the insert has run.
        final List<Long> results = new ArrayList<>();

        TaskCallback task = new TaskCallback() {

            @Override
            public void onBefore() {
            }

            @Override
            public void onBackground() {

                AppDB database = AppDB.getInstance();
                results.addAll(database.draftDao().insert(records));
            }

            @Override
            public void onComplete() {

                if (callback != null) {
                    callback.onResult(results);
                }
            }
        };

        AsyncRunner runner = new AsyncRunner(task);
        runner.execute();
    }

    public static void saveAll(final List<SyncRecord> records, final Callback callback) {

        TaskCallback task = new TaskCallback() {

            @Override
            public void onBefore() {
            }

            @Override
            public void onBackground() {
                AppDB.getInstance().draftDao().update(records);
            }

            @Override
            public void onComplete() {

                if (callback != null) {
                    // Updates report null rather than row ids.
                    callback.onResult(null);
                }
            }
        };

        new AsyncRunner(task).execute();
    }
}
