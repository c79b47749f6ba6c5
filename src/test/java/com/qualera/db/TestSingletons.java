package com.qualera.db;

import java.lang.reflect.Field;

/**
 * Forgets the app's singletons and Material's snackbar queue, so each test starts on a fresh
 * database, lecture set and queue: a Snackbar left queued by an earlier test would hold back the
 * next one, which the queue keeps only weakly, so a garbage collection could lose it.
 */
public class TestSingletons {
    public static void reset() throws Exception {
        set(UserProfile.class, "instance", null);
        Field db = AppDB.class.getDeclaredField("instance");
        db.setAccessible(true);
        // Static field, hence get(null); the old database is closed before the next test opens a
        // new one, and null means no test opened it.
        if (db.get(null) != null) {
            ((AppDB) db.get(null)).close();
            db.set(null, null);
        }
        set(app.quiz.DataManager.class, "lectureData", null);
        set(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
