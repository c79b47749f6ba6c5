/*
 * Models one quiz result row imported from server maps, with its per-player results kept as a JSON
 * string. importAll converts each map with fillFromMap before its insert task starts, and
 * loadByRound reads the rows for one round. getParsedResults parses the JSON once and caches it
 * for getPlayerNames. As in the other entity classes, database work runs in AsyncRunner tasks
 * whose result goes to an optional AppDB.Callback.
 */
package com.qualera.db;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.AsyncRunner;

public class QuizResult {
    public long id;

    /**
     * Built by fillFromMap from round, a dash and username; for example, round 2 and username u1
     * give 2-u1.
     */
    public String key;

    public int round;

    public String name;

    public String username;

    public String platform;

    public String school;

    public String state;

    public String country;

    public String resultsJson;
    public double totalScore;
    public int totalTime;

    /**
     * Cache filled by getParsedResults on first use.
     */
    private Map<String, Map<String, Object>> parsedResults = null;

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
                AppDB.getInstance().quizResultDao().deleteAll();
            }
        };
        new AsyncRunner(taskCallback).execute();
    }

    public static void loadByRound(int round, final AppDB.Callback completeListener) {
        final List<QuizResult> results = new ArrayList<>();
        AsyncRunner.TaskCallback taskCallback = new AsyncRunner.TaskCallback() {
            @Override
            public void onBefore() {}

            @Override
            public void onBackground() {
                AppDB db = AppDB.getInstance();
                // Rows go into a list the method owns, so the listener gets an empty list, not
                // null, when no row matches.
                List<QuizResult> list = db.quizResultDao().findByRound(round);
                results.addAll(list);
            }

            @Override
            public void onComplete() {
                if (completeListener != null) {
                    completeListener.onResult(results);
                }
            }
        };
        new AsyncRunner(taskCallback).execute();
    }

    public static void importAll(List<LinkedTreeMap<String, Object>> items, final AppDB.Callback completeListener) {
        final List<Long> idsToReturn = new ArrayList<>();
        final List<QuizResult> newResults = new ArrayList<>();
        // Conversion runs on the calling side before the task starts, so a row with an absent key
        // throws from importAll and nothing is inserted.
        for (Map<String, Object> row : items) {
            QuizResult result = new QuizResult();
            result.fillFromMap(row);
            newResults.add(result);
        }
        AsyncRunner.TaskCallback taskCallback = new AsyncRunner.TaskCallback() {
            @Override
            public void onBefore() {}

            @Override
            public void onBackground() {
                AppDB db = AppDB.getInstance();
                List<Long> ids = db.quizResultDao().insert(newResults);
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

    public Map<String, Map<String, Object>> getParsedResults() {
        if (parsedResults == null) {
            Gson gson = new Gson();
            // The empty LinkedTreeMap is used only for its class, which makes Gson parse into a
            // LinkedTreeMap that keeps keys in document order.
            parsedResults = new LinkedTreeMap<>();
            // A null JSON string gives null, which leaves the cache empty, so the next call parses
            // again.
            parsedResults = gson.fromJson(resultsJson, parsedResults.getClass());
        }
        return parsedResults;
    }

    public void fillFromMap(Map<String, Object> map) {
        // Gson reads JSON numbers as Double, whose text looks like 3.0; parsing that back and
        // taking intValue yields 3. Any absent key makes toString throw.
        round = Double.valueOf(map.get("round").toString()).intValue();
        name = map.get("name").toString();
        username = map.get("username").toString();
        key = round + "-" + username;
        platform = map.get("platform").toString();
        country = map.get("country").toString();
        state = map.get("state").toString();
        school = map.get("school").toString();
        resultsJson = map.get("results").toString();
        totalScore = Double.valueOf(map.get("total_score").toString());
        totalTime = Double.valueOf(map.get("total_time").toString()).intValue();
    }

    public List<String> getPlayerNames() {
        List<String> names = new ArrayList<>();
        Map<String, Map<String, Object>> parsedResults = getParsedResults();
        for (String key : parsedResults.keySet()) {
            // The __ALL__ key is left out, so only per-player entries are listed, in the parsed
            // map's key order.
            if (!key.equals("__ALL__")) {
                names.add(key);
            }
        }
        return names;
    }
}
