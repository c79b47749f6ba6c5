package com.qualera.db;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Forgets the app's singletons and Material's snackbar queue, so each test starts on a fresh
 * database, lecture set and queue: a Snackbar left queued by an earlier test would hold back the
 * next one, which the queue keeps only weakly, so a garbage collection could lose it. It first
 * waits for the app's background executors, so a write that an ending test started (a row marked
 * read, a tally) does not land in the next test's database under a reused row id.
 */
public class TestSingletons {
    public static void reset() throws Exception {
        for (int i = 0; i < 250 && anExecutorIsBusy(); i++) {
            Thread.sleep(20);
        }
        set(UserProfile.class, "instance", null);
        Field db = AppDB.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((AppDB) db.get(null)).close();
            db.set(null, null);
        }
        set(app.quiz.DataManager.class, "lectureData", null);
        set(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
    }

    /** True while a pool thread runs a task, i.e. is not waiting in its executor's getTask. */
    private static boolean anExecutorIsBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (!thread.getKey().getName().startsWith("pool-")) continue;
            boolean waiting = false;
            for (StackTraceElement frame : thread.getValue()) {
                waiting |= frame.getMethodName().equals("getTask");
            }
            if (!waiting) return true;
        }
        return false;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
