/*
 * Keeps shared data behind static fields and loads each one lazily, on the first getter call that
 * needs it. Loads that take time can run off the UI thread: LoadTask, an AsyncTask, handles the
 * repository and school catalogs, and AsyncRunner handles lecture data. Each one calls its
 * ResultCallback or Runnable when the work ends. getTopicMap builds the menu of topics per game
 * mode once and then keeps it for later calls.
 */
package app.quiz;

import android.os.AsyncTask;

import androidx.core.util.Pair;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.recommend.SchoolCatalog;
import app.storage.EntryStore;
import app.subscription.ExamLoader;
import app.subscription.GameSession;
import app.fragment.FameGame;
import app.lifeline.MillionaireGame;
import app.mapgame.MapCatalog;
import app.util2.AppConfig;
import app.util2.AsyncRunner;
import app.util2.ResultCallback;
import app.challenge.ui.MockExamConfig;

public class DataManager {
    /**
     * Caches one SchoolCatalog per type. Entries are only added, never removed, so after the first
     * load a type is served straight from here.
     */
    static Map<SchoolCatalog.SchoolType, SchoolCatalog> loadedCache = new HashMap<>();
    static ExamLoader masterData = null;
    static ApiError sharedRepository;
    /**
     * Tags carried through LoadTask that tell it which job to run. They are compared with ==,
     * which works only because the same constant objects are passed in and compared.
     */
    static final Integer LOAD_TAG = 1;
    static final Integer FETCH_TAG = 2;
    static Map<String, List<String>> subjectTopics = null;
    static MockExamConfig settings = null;
    static GameSession lectureData = null;


    public static ExamLoader getMasterData() {
        if (masterData == null) {
            masterData = ExamLoader.getInstance();
        }
        return masterData;
    }

    public static ApiError getRepository() {
        if (sharedRepository == null) {
            sharedRepository = new ApiError();
        }
        return sharedRepository;
    }

    public static boolean isRepositoryLoaded() {
        return sharedRepository != null;
    }

    public static boolean isCached(SchoolCatalog.SchoolType t) {
        return loadedCache.containsKey(t);
    }

    /**
     * Builds the repository on a background thread. The callback runs once the task has finished.
     */
    public static void refreshRepository(ResultCallback callback) {
        LoadTask task = new LoadTask();
        task.execute(new Pair<>(LOAD_TAG, callback));
    }

    public static SchoolCatalog getCached(SchoolCatalog.SchoolType t) {
        if (!isCached(t)) {
            loadedCache.put(t, new SchoolCatalog(t));
        }
        return loadedCache.get(t);
    }

    /**
     * If the type is cached, the callback runs at once on the calling thread. Otherwise the
     * catalog is built in LoadTask, and the callback runs from onPostExecute.
     */
    public static void fetchAsync(SchoolCatalog.SchoolType t, ResultCallback callback) {
        if (isCached(t)) {
            callback.onSuccess(getCached(t));
            return;
        }
        LoadTask task = new LoadTask();
        // The key has to be set before execute, because doInBackground and onPostExecute both read
        // it.
        task.key = t;
        task.execute(new Pair<>(FETCH_TAG, callback));
    }


    public static MockExamConfig getSettings() {
        if (settings == null) {
            settings = new MockExamConfig();
        }
        return settings;
    }

    /**
     * Returns a new EntryStore on each call, all pointing at the same correction directory.
     */
    public static EntryStore getHelper() {
        return new EntryStore(AppConfig.correctionDir);
    }

    /**
     * Built only on the first call, with entries in insertion order: exam practice, map,
     * millionaire, then fame game. Later calls return this same map object.
     */
    public static Map<String, List<String>> getTopicMap() {
        if (subjectTopics == null) {
            subjectTopics = new LinkedHashMap<>();
            subjectTopics.put("Exam Practice", ExamLoader.getInstance().getExamNames());
            // Puts "Aggregate" at the front of the exam-name list stored under this key, ahead of
            // the real exam names.
            subjectTopics.get("Exam Practice").add(0, "Aggregate");
            MapCatalog catalog = new MapCatalog(AppConfig.mapConfigFile, "flags", "map");
            subjectTopics.put("Map Game", catalog.getLabels());
            MillionaireGame millionaireInstance = new MillionaireGame();
            subjectTopics.put("Millionaire Game", millionaireInstance.subjectNames);
            FameGame fameInstance = new FameGame();
            subjectTopics.put("Fame Game", fameInstance.gameNames);
        }
        return subjectTopics;
    }

    public static GameSession getLectureData() {
        if (lectureData == null) {
            lectureData = new ExamLoader("lecture", AppConfig.productShortName, true).getFirstSubject();
        }
        return lectureData;
    }

    /**
     * If lecture data is already loaded, the callback runs at once. Otherwise getLectureData runs
     * in the background and the callback runs from onComplete. A null callback is allowed in both
     * cases.
     */
    public static void runWhenReady(Runnable callback) {
        if (lectureData != null) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        AsyncRunner.TaskCallback runner = new AsyncRunner.TaskCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onBackground() {
                getLectureData();
            }

            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.run();
                }
            }
        };
        new AsyncRunner(runner).execute();
    }

    /**
     * One task per request. The Pair carries the job tag and the callback through doInBackground
     * to onPostExecute unchanged.
     */
    private static class LoadTask extends AsyncTask<Pair<Integer, ResultCallback>, Void, Pair<Integer, ResultCallback>> {

        public SchoolCatalog.SchoolType key;

        @Override
        protected Pair<Integer, ResultCallback> doInBackground(Pair<Integer, ResultCallback>... params) {
            if (params[0].first == LOAD_TAG) {
                getRepository();
            } else if (params[0].first == FETCH_TAG) {
                // Building the catalog here, off the UI thread, means the getCached call in
                // onPostExecute finds it already in loadedCache.
                getCached(key);
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Pair<Integer, ResultCallback> result) {
            if (result.first == LOAD_TAG) {
                result.second.onError(getRepository());
            } else if (result.first == FETCH_TAG) {
                // onPostExecute runs on the main thread, so callers can touch views in onSuccess.
                result.second.onSuccess(getCached(key));
            }
        }
    }
}
