/*
 * Represents one stored score record and its table operations: clear, delete by ids, load by id
 * and insert. Each runs as an AsyncRunner task that reports to an optional AppDB.Callback.
 * insertAll both writes the generated ids back into the given objects and returns them, and
 * formatDate renders the stored epoch seconds for display.
 */
package com.qualera.db;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util2.AsyncRunner;

public class Record {
    public long id;

    public String source;
    public String level;
    public String name;
    public String subject;
    public String tag;
    public String username;

    /**
     * Epoch seconds; formatDate scales this to milliseconds.
     */
    public long date;
    public int round;

    public String platform;
    public String school;
    public String state;
    public String country;

    public double score;
    public double percent;
    public int time;
    public int correct;
    public int total;

    public String note;

    /**
     * Default to empty strings rather than null.
     */
    public String detail = "";
    public String extra = "";

    public static void clearAll(AppDB.Callback completeListener) {
        AsyncRunner.TaskCallback taskCallback = new AsyncRunner.TaskCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onComplete() {
                if (completeListener != null) {
                    completeListener.onResult(null);
                }
            }

            @Override
            public void onBackground() {
                AppDB.getInstance().recordDao().deleteAll();
            }
        };
        new AsyncRunner(taskCallback).execute();
    }

    public static void deleteByIds(final List<Long> ids, AppDB.Callback completeListener) {
        AsyncRunner.TaskCallback taskCallback = new AsyncRunner.TaskCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onBackground() {
                AppDB.getInstance().recordDao().deleteByIds(ids);
            }

            @Override
            public void onComplete() {
                if (completeListener != null) {
                    completeListener.onResult(null);
                }
            }
        };
        new AsyncRunner(taskCallback).execute();
    }

    public static void loadById(final long id, AppDB.Callback callback) {
        // Holds at most one row, so onComplete can tell a hit from a miss.
        final List<Record> results = new ArrayList<>();
        AsyncRunner.TaskCallback taskCallback = new AsyncRunner.TaskCallback() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onBackground() {
                Record record = AppDB.getInstance().recordDao().getById(id);
                if (record != null) {
                    results.add(record);
                }
            }

            @Override
            public void onComplete() {
                if (callback != null) {
                    // The callback receives the Record, or null when no row has this id.
                    callback.onResult(results.size() == 0 ? null : results.get(0));
                }
            }
        };
        new AsyncRunner(taskCallback).execute();
    }

    /**
     * A single insert goes through insertAll, so the object also gets its id set and the listener
     * receives a one-element id list.
     */
    public static void insert(Record object, AppDB.Callback completeListener) {
        List<Record> items = new ArrayList<>();
        items.add(object);
        insertAll(items, completeListener);
    }

    public static void insertAll(final List<Record> objects, AppDB.Callback completeListener) {
        final List<Long> items = new ArrayList<>();
        AsyncRunner.TaskCallback taskCallback = new AsyncRunner.TaskCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onBackground() {
                AppDB db = AppDB.getInstance();
                List<Long> result = db.recordDao().insertAll(objects);
                items.addAll(result);
                // Ids are copied back by position, one per object in input order; with 2 objects
                // and ids [7, 8], the first object gets 7 and the second gets 8.
                for (int i = 0; i < items.size(); i++) {
                    Record item = objects.get(i);
                    item.id = items.get(i);
                }
            }

            @Override
            public void onComplete() {
                if (completeListener != null) {
                    completeListener.onResult(items);
                }
            }
        };
        new AsyncRunner(taskCallback).execute();
    }

    public String formatDate() {
        // Seconds are multiplied by 1000 to get milliseconds; from here on the local Date hides
        // the date field.
        Timestamp stamp = new Timestamp(date * 1000);
        Date date = new Date(stamp.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return sdf.format(date);
    }
}
