package com.qualera.db;

import java.lang.reflect.Field;

/** Forgets the app's singletons, so each test starts on a fresh database and lecture set. */
public class TestSingletons {
    public static void reset() throws Exception {
        set(UserProfile.class, "instance", null);
        Field db = AppDB.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((AppDB) db.get(null)).close();
            db.set(null, null);
        }
        set(app.quiz.DataManager.class, "lectureData", null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
