/*
 * Holds one numbered round, with its answers stored as a JSON array of strings, its score, its
 * timing and two flags. createRounds loads or creates the rows for rounds 1 to numRounds
 * synchronously, while update and updateAll write rows back in an AsyncRunner task. The instance
 * methods decode answersJson through Gson for display, completeness checks and score formatting,
 * and setAnswers encodes it again.
 */
package com.qualera.db;

import com.google.gson.Gson;

import app.db.dao.RoundDao;
import app.util2.AsyncRunner;
import app.util2.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Round {
    public long id;

    public int roundNumber;
    /**
     * JSON array of strings with one entry per answer, empty or null when unanswered.
     */
    public String answersJson = "";
    public long startTime;
    public long updated;
    public double score;
    public double totalScore;
    public int timeSpent;
    public long attempts;

    public boolean graded = false;
    public boolean locked = false;

    /**
     * Runs its queries directly on the calling thread, which AppDB permits through
     * allowMainThreadQueries. It returns one round per number from 1 to numRounds in order. A
     * numRounds below 1 gives an empty list, and stored rounds numbered above numRounds are left
     * out.
     */
    public static List<Round> createRounds(int numRounds, String[] defaultAnswerList) {
        List<Round> rounds = new ArrayList<>();
        AppDB db = AppDB.getInstance();
        RoundDao dao = db.roundDao();
        List<Round> existing = db.roundDao().getAll();
        Map<Integer, Round> cache = new HashMap<>();
        for (Round round : existing) {
            // Indexed by round number; if two rows share a number, the later one in the list is
            // kept.
            cache.put(round.roundNumber, round);
        }
        Gson gson = new Gson();
        for (int index = 1; index <= numRounds; index++) {
            Round round;
            if (cache.containsKey(index)) {
                round = cache.get(index);
            } else {
                round = new Round();
                round.roundNumber = index;
                // A new round starts from the default answers and stamps updated in epoch seconds.
                round.answersJson = gson.toJson(defaultAnswerList);
                round.updated = System.currentTimeMillis() / 1000;
                long id = dao.insert(round);
                round.id = id;
            }
            rounds.add(round);
        }
        return rounds;
    }

    public static void update(Round round, AppDB.Callback completeListener) {
        List<Round> rounds = new ArrayList<>();
        rounds.add(round);
        updateAll(rounds, completeListener);
    }

    public static void updateAll(final List<Round> rounds, AppDB.Callback completeListener) {
        AsyncRunner.TaskCallback taskCallback = new AsyncRunner.TaskCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onBackground() {
                AppDB.getInstance().roundDao().updateAll(rounds);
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


    public String formatScore() {
        List<String> items = getAnswerList();
        double avg_score;
        double int_score;
        if (totalScore <= 0) {
            avg_score = 0;
        } else {
            // Scales the score to 100 points per answer: 4 answers, score 30 and totalScore 60
            // give 4 * 100 * 30 / 60 = 200 out of 400. A totalScore of zero or less shows 0
            // instead of dividing by it.
            avg_score = items.size() * 100 * score / totalScore;
        }
        int_score = items.size() * 100;
        return String.format("Score: %.0f/%.0f\n", score, totalScore) +
                String.format("Aggregate: %.0f/%.0f\n", avg_score, int_score) +
                String.format("Time Spent: %s", ListUtils.formatDuration(timeSpent));
    }

    public String formatAnswers() {
        Gson gson = new Gson();
        List<String> items = new ArrayList<>();
        try {
            // Invalid JSON leaves an empty list, and a null or empty answersJson, for which Gson
            // returns null, also gives an empty list.
            items = gson.fromJson(answersJson, items.getClass());
            if (items == null) {
                items = new ArrayList<>();
            }
        } catch (Exception e) {
        }
        int index = 0;
        for (String item : items) {
            // Blank or null answers are replaced in place, at their own index, by Not Set.
            if (item == null || item.length() == 0) {
                items.set(index, "Not Set");
            }
            index++;
        }
        return ListUtils.join(items, "\n");
    }

    public List<String> getAnswerList() {
        Gson gson = new Gson();
        List<String> items = new ArrayList<>();
        // Unlike formatAnswers, invalid JSON throws here; a null or empty answersJson gives an
        // empty list.
        items = gson.fromJson(answersJson, items.getClass());
        return items == null ? new ArrayList<>() : items;
    }

    public boolean hasMultipleAttempts() {
        // True from the second attempt on.
        return attempts > 1;
    }

    public boolean allAnswered() {
        List<String> items = getAnswerList();
        for (String item : items) {
            // A single blank or null answer makes the round incomplete; an empty answer list
            // counts as complete.
            if (item == null || item.length() == 0) {
                return false;
            }
        }
        return true;
    }

    public void setAnswers(List<String> answers) {
        // Changes answersJson in memory only; update or updateAll must run to write it to the
        // table.
        Gson gson = new Gson();
        answersJson = gson.toJson(answers);
    }
}
