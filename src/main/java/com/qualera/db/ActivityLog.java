/*
 * Holds one activity entry as a plain object and wraps its table operations in AsyncRunner tasks.
 * Each static method makes its DAO call in onBackground and reports to an optional AppDB.Callback
 * in onComplete. Clears and deletes report null, and inserts report the generated row ids. The
 * instance methods format the entry's fields for display and hashing.
 */
package com.qualera.db;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util2.AsyncRunner;
import app.util2.Crypto;

public class ActivityLog {
    public long id;
    public String username;
    public String name;
    public String country;
    public String state;
    public String school;
    public String platform;
    /**
     * Epoch seconds; formatTimestamp multiplies by 1000 to get milliseconds.
     */
    public long timestamp;
    public String round;

    /**
     * Removes every row; the listener, if given, receives null once the task completes.
     */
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
                AppDB.getInstance().activityDao().deleteAll();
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
                AppDB.getInstance().activityDao().deleteByIds(ids);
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

    /**
     * Wraps the single entry in a one-element list so it follows insertAll's path; the listener
     * then receives a list holding one id.
     */
    public static void insert(ActivityLog bookmark, AppDB.Callback completeListener) {
        List<ActivityLog> items = new ArrayList<>();
        items.add(bookmark);
        insertAll(items, completeListener);
    }

    public static void insertAll(final List<ActivityLog> bookmarks, AppDB.Callback completeListener) {
        // Filled in onBackground and handed to the listener in onComplete, so the listener sees
        // the ids the insert produced.
        final List<Long> idsToReturn = new ArrayList<>();
        AsyncRunner.TaskCallback taskCallback = new AsyncRunner.TaskCallback() {
            @Override
            public void onBefore() {}

            @Override
            public void onBackground() {
                AppDB db = AppDB.getInstance();
                List<Long> ids = db.activityDao().insert(bookmarks);
                idsToReturn.addAll(ids);
            }

            @Override
            public void onComplete() {
                if (completeListener != null) {
                    completeListener.onResult(idsToReturn);
                }
            }
        };
        new AsyncRunner(taskCallback).execute();
    }

    public String formatTimestamp() {
        // Seconds become milliseconds here; the pattern has minute precision, so seconds are
        // dropped, and the device's default time zone applies.
        Timestamp stamp = new Timestamp(timestamp * 1000);
        Date date = new Date(stamp.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return sdf.format(date);
    }

    public String computeHash() {
        // The five fields are joined with no separator before hashing; round, username, timestamp
        // and id take no part in the hash.
        return Crypto.hash(school + state + country + platform + name);
    }

    public String toBreadcrumb() {
        // Five fields separated by " > "; a null field prints as the text null.
        return String.format("%s > %s > %s > %s > %s", school, state, country, platform, round);

    }
}
