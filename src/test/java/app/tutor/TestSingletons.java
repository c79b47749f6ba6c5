package app.tutor;

import java.lang.reflect.Field;

/** Forgets the app's singletons, so each test starts on a fresh database and lecture set. */
class TestSingletons {
    static void reset() throws Exception {
        set(com.qualera.db.UserProfile.class, "instance", null);
        Field db = com.qualera.db.AppDB.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((com.qualera.db.AppDB) db.get(null)).close();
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
