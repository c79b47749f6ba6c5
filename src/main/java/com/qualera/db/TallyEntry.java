/*
 * Keeps one named counter per row in AppDB's cacheDao. getCountsByName and findOrCreate call the
 * DAO directly on the caller's thread. increment queues a read-modify-write on a private
 * single-thread executor. syncCounts merges counts from a string map inside an AsyncRunner and
 * passes row ids to a Callback. A row created by findOrCreate starts at 1, while one created by
 * syncCounts starts at the incoming value.
 */
package com.qualera.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util2.AsyncRunner;
import app.util2.AsyncRunner.TaskCallback;
import com.qualera.db.AppDB.Callback;

public class TallyEntry {

    public String name;
    public long timestamp;
    public int count;
    public long rowId;

    /**
     * Static and never shut down: one worker thread serves every increment call in the process.
     */
    private static final ExecutorService INCREMENT_EXECUTOR = Executors.newSingleThreadExecutor();

    public static Map<String, Integer> getCountsByName() {

        List<TallyEntry> le = AppDB.getInstance().cacheDao().getAll();

        Map<String, Integer> counts = new HashMap<>();

        for (TallyEntry e : le) {
            // If two rows share a name, the one later in getAll order overwrites the earlier in
            // the map.
            counts.put(e.name, e.count);
        }

        return counts;
    }

    public static TallyEntry findOrCreate(String name) {

        AppDB db = AppDB.getInstance();
        TallyEntry entry = db.cacheDao().findByKey(name);

        if (entry == null) {
            entry = new TallyEntry();
            entry.name = name;
            entry.count = 1;
            entry.timestamp = System.currentTimeMillis() / 1000L;
            // rowId comes from the insert's return value; an existing row is returned as loaded,
            // with its count untouched.
            entry.rowId = db.cacheDao().insert(entry);
        }

        return entry;
    }

    /**
     * Runs the read-modify-write on one shared single-thread executor, so calls for the same name
     * run one after another.
     */
    public static void increment(final String name) {

        INCREMENT_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {

                // A name seen for the first time is created at 1 and not bumped here.
                TallyEntry entry = AppDB.getInstance().cacheDao().findByKey(name);
                if (entry == null) {
                    findOrCreate(name);
                    return;
                }
                entry.count++;
                entry.timestamp = System.currentTimeMillis() / 1000L;
                AppDB.getInstance().cacheDao().update(entry);
            }
        });
    }

    public static void syncCounts(final Map<String, String> counts, final Callback callback) {

        // Filled on the background step and handed to the callback in onComplete: first every
        // existing row's id, then the ids of newly inserted rows.
        final List<Long> rowIds = new ArrayList<>();

        TaskCallback taskCallback = new TaskCallback() {

            @Override
            public void onBefore() {
            }

            @Override
            public void onBackground() {

                AppDB database = AppDB.getInstance();

                List<TallyEntry> rows = database.cacheDao().getAll();
                List<String> names = new ArrayList<>();

                // existing rows only ever take a higher count
                for (TallyEntry entry : rows) {

                    names.add(entry.name);

                    if(counts.containsKey(entry.name)) {

                        String s = counts.get(entry.name);
                        // Values are parsed as doubles and truncated toward zero, so "7.9" gives
                        // 7; a string that is not a number makes Double.valueOf throw
                        // NumberFormatException.
                        int newCount = Double.valueOf(s).intValue();

                        if(newCount > entry.count) {

                            entry.count = newCount;
                            entry.timestamp = System.currentTimeMillis() / 1000L;
                            database.cacheDao().update(entry);
                        }
                    }

                    // Every existing row's id is reported, whether or not its count changed.
                    rowIds.add(entry.rowId);
                }

                // A name absent from the table is inserted with the incoming count as given, with
                // no lower bound; names already present were handled by the first loop.
                for(String name : counts.keySet()) {

                    String s = counts.get(name);
                    int count = Double.valueOf(s).intValue();

                    if(!names.contains(name)) {

                        TallyEntry entry = new TallyEntry();
                        entry.name = name;
                        entry.count = count;
                        entry.timestamp = System.currentTimeMillis() / 1000L;
                        entry.rowId = database.cacheDao().insert(entry);
                        rowIds.add(entry.rowId);
                    }
                }
            }

            @Override
            public void onComplete() {

                if(callback != null) {
                    callback.onResult(rowIds);
                }
            }
        };

        AsyncRunner task = new AsyncRunner(taskCallback);
        task.execute();
    }
}
