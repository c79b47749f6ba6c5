/*
 * Models a notification task built from server maps, with an optional action string holding a JSON
 * array of answer rows. fromMap fills a task and supplies defaults for absent keys, and insertAll
 * stamps missing entry dates before inserting in an AsyncRunner task. getAnswers turns the action
 * JSON into NotificationItem objects, which updateAnswer edits and encodes back into action.
 */
package com.qualera.db;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.notification.NotificationItem;
import app.util2.AppConfig;
import app.util2.AsyncRunner;
import app.util2.PathUtils;

public class Task {
    public long id;
    public String hash;
    public String title;
    public String body;
    public String category;
    public String action = "";
    public boolean done = false;
    /**
     * Epoch seconds; insertAll replaces values below 1 with the current time.
     */
    public long entryDate;
    /**
     * Zero when no deadline was given.
     */
    public long deadline = 0;

    public static Task fromMap(Map<String, Object> map) {
        Task task = new Task();
        task.hash = map.get("hash").toString();
        task.title = AppConfig.replacePlaceholders(map.get("title").toString());
        task.body = AppConfig.replacePlaceholders(map.get("body").toString());
        task.category = map.get("category").toString();
        if (map.containsKey("action")) {
            task.action = map.get("action").toString();
        } else {
            task.action = "";
        }
        // Gson gives numbers as Double, so the value is cast and truncated to long; a value of any
        // other type throws ClassCastException.
        task.deadline = map.containsKey("deadline_date") ? ((Double) map.get("deadline_date")).longValue() : 0;
        task.done = false;
        // An absent entry_date falls back to the current epoch seconds.
        task.entryDate = map.containsKey("entry_date") ? ((Double) map.get("entry_date")).longValue() : System.currentTimeMillis() / 1000;
        return task;
    }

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
                AppDB.getInstance().taskDao().deleteAll();
            }
        };
        new AsyncRunner(taskCallback).execute();
    }

    public static void insert(Task task, AppDB.Callback completeListener) {
        List<Task> data = new ArrayList<>();
        data.add(task);
        insertAll(data, completeListener);
    }

    public static void insertAll(final List<Task> objects, AppDB.Callback completeListener) {
        final List<Long> idsToReturn = new ArrayList<>();
        for (Task object : objects) {
            // Dates are filled on the caller's own objects before the task runs, so the caller's
            // tasks keep the stamped value.
            if (object.entryDate < 1) {
                object.entryDate = System.currentTimeMillis() / 1000;
            }
        }
        AsyncRunner.TaskCallback taskCallback = new AsyncRunner.TaskCallback() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onBackground() {
                AppDB db = AppDB.getInstance();
                List<Long> ids = db.taskDao().insertAll(objects);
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

    public static void delete(Task task, AppDB.Callback completeListener) {
        List<Task> data = new ArrayList<>();
        data.add(task);
        deleteAll(data, completeListener);
    }

    public static void deleteAll(final List<Task> objects, AppDB.Callback completeListener) {
        AsyncRunner.TaskCallback taskCallback = new AsyncRunner.TaskCallback() {
            @Override
            public void onBefore() {}

            @Override
            public void onBackground() {
                AppDB db = AppDB.getInstance();
                db.taskDao().updateAll(objects);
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

    public String formatEntryDate() {
        return PathUtils.formatDate(entryDate);
    }

    public List<NotificationItem> getAnswers() {
        List<NotificationItem> items = new ArrayList<>();
        // Without an action, the result is an empty list and nothing is parsed.
        if (!hasAnswers()) {
            return items;
        }
        try {
            Gson gson = new Gson();
            List<Map<String, String>> rows = new ArrayList<>();
            // Parses into a list of maps; an exception is caught, and the result is an empty list
            // if parsing itself fails, or the items built so far if the loop fails part way.
            rows = gson.fromJson(action, rows.getClass());
            int index = 0;
            for (Map<String, String> row : rows) {
                // Each item gets its row position, which updateAnswer uses to match an edit to its
                // row.
                NotificationItem NotificationItem = new NotificationItem(index, this, row);
                items.add(NotificationItem);
                index++;
            }
        } catch (Exception ignored) {}
        return items;
    }

    public boolean hasAnswers() {
        return !PathUtils.isEmpty(action);
    }

    public void updateAnswer(NotificationItem item) {
        List<NotificationItem> answers = getAnswers();
        List<Map<String, String>> rows = new ArrayList<>();
        for (NotificationItem answer : answers) {
            // Rows keep their order; only the row whose action index equals the item's is replaced
            // by the item's map, and an index that matches no row changes nothing.
            rows.add(item.getActionIndex() == answer.getActionIndex() ? item.getRawMap() : answer.getRawMap());
        }
        Gson gson = new Gson();
        // The rebuilt row list becomes this task's action JSON.
        action = gson.toJson(rows);
        Task.delete(this, null);
    }
}
