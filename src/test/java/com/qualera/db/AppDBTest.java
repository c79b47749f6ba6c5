package com.qualera.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import app.quiz.CountViewModel;
import app.quiz.RecordListViewModel;

@RunWith(RobolectricTestRunner.class)
public class AppDBTest {

    @After
    public void closeDatabase() throws Exception {
        // Closed after each test so the next one opens its own instance rather than a closed one.
        reload();
    }

    /** Drops the cached database and profile, as a restart of the app does. */
    private static void reload() throws Exception {
        // A test that never opened the database has nothing to close.
        if (AppDB.instance != null) {
            AppDB.instance.close();
            AppDB.instance = null;
        }
        // The profile's cached instance is not accessible from here, so it is cleared through
        // reflection.
        Field profile = UserProfile.class.getDeclaredField("instance");
        profile.setAccessible(true);
        profile.set(null, null);
    }

    /** Runs the main looper until the value passes the check; the app's work runs on other threads. */
    private static <T> T await(AtomicReference<T> value, Predicate<T> check) throws InterruptedException {
        // 10 s deadline. On timeout only a null value fails here; a non-null value that never
        // passed the check is returned for the caller's assertions.
        long end = System.currentTimeMillis() + 10000;
        while (!(value.get() != null && check.test(value.get())) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertNotNull("timed out", value.get());
        return value.get();
    }

    @Test
    public void examResultIsListedInTheResultHistory() throws Exception {
        Record record = new Record();
        // The record's round is the profile's rowId, cast to int.
        record.round = (int) UserProfile.getInstance().rowId;
        record.name = "Mock exam";
        record.subject = "Objective";
        record.tag = "Practice";
        record.correct = 95;
        record.total = 600;
        record.score = 3;
        record.percent = 5;
        record.time = 4;
        record.platform = "Maths,English";
        record.school = "2.0,1.0";
        record.state = "3.0,2.0";
        record.country = "60.0,35.0";
        record.username = "3,2";
        record.detail = "3,1";
        record.level = "3,1";
        record.note = "2,1";
        record.source = "{\"Maths\":{\"Algebra\":[2.0,3.0]}}";
        record.date = 1700000000L;
        AtomicReference<Object> saved = new AtomicReference<>();
        Record.insert(record, saved::set);
        await(saved, ids -> true);

        AtomicReference<List<Record>> history = new AtomicReference<>();
        // observeForever needs no lifecycle owner, so the observer is never removed.
        new RecordListViewModel().getItems().observeForever(history::set);
        List<Record> items = await(history, list -> !list.isEmpty());

        assertEquals(1, items.size());
        Record read = items.get(0);
        // Passes only if the insert has set record.id.
        assertEquals(record.id, read.id);
        assertEquals(record.round, read.round);
        assertEquals("Mock exam", read.name);
        assertEquals("Objective", read.subject);
        assertEquals("Practice", read.tag);
        assertEquals(95, read.correct);
        assertEquals(600, read.total);
        // A delta of 0 demands the exact stored value.
        assertEquals(3, read.score, 0);
        assertEquals(5, read.percent, 0);
        assertEquals(4, read.time);
        assertEquals("Maths,English", read.platform);
        assertEquals("2.0,1.0", read.school);
        assertEquals("3.0,2.0", read.state);
        assertEquals("60.0,35.0", read.country);
        assertEquals("3,2", read.username);
        assertEquals("3,1", read.detail);
        assertEquals("3,1", read.level);
        assertEquals("2,1", read.note);
        assertEquals(record.source, read.source);
        assertEquals(1700000000L, read.date);
    }

    @Test
    public void savedProfileComesBackAfterReload() throws Exception {
        UserProfile profile = UserProfile.getInstance();
        profile.name = "Ada Obi";
        profile.email = "ada@example.com";
        profile.state = "LAGOS";
        AtomicReference<Object> saved = new AtomicReference<>();
        // The callback's argument is ignored and the profile is stored instead, so await sees a
        // non-null value even if the callback passes null.
        UserProfile.saveProfile(profile, value -> saved.set(profile));
        await(saved, p -> true);

        reload();
        UserProfile loaded = UserProfile.getInstance();
        // A new object, read back from the database.
        assertNotSame(profile, loaded);
        assertEquals(profile.rowId, loaded.rowId);
        assertEquals("Ada Obi", loaded.name);
        assertEquals("ada@example.com", loaded.email);
        // country was never set, yet it comes back as "NIGERIA".
        assertEquals("NIGERIA", loaded.country);
        assertEquals("LAGOS", loaded.state);
    }

    @Test
    public void unreadCountFollowsInsertedTasks() throws Exception {
        AtomicReference<Integer> count = new AtomicReference<>();
        new CountViewModel().getCount().observeForever(count::set);
        // An empty database counts 0.
        assertEquals(0, (int) await(count, n -> true));

        // The callback may be null.
        Task.insert(task("a", false), null);
        assertEquals(1, (int) await(count, n -> n == 1));

        // One transaction, so a count of all rows would jump from 1 to 3.
        Task.insertAll(Arrays.asList(task("b", true), task("c", false)), null);
        // Only tasks not done count: "a" and "c" give 2. The check n != 1 lets a wrong count of 3
        // fail the assertion instead of timing out.
        assertEquals(2, (int) await(count, n -> n != 1));
    }

    /**
     * Builds a task whose title is "Title " plus its hash.
     */
    private static Task task(String hash, boolean done) {
        Task task = new Task();
        task.hash = hash;
        task.title = "Title " + hash;
        task.body = "Body";
        task.category = "news";
        task.done = done;
        return task;
    }
}
