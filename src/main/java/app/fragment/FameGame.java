/*
 * Runs one quiz game. The constructor lists the objective subjects of the first exam subject,
 * selectGame picks one by name, and startGame builds its question deck, a new MediaPlayer and the
 * stored high score. Answers go through submitAnswer into the correct count and streak counters
 * while nextRound advances the deck, and finishGame marks the game over and submits the best
 * streak as a score. All sound shares the single player field, so startGame must run before any
 * play or volume call.
 */
package app.fragment;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import app.lifeline.QuestionDeck;
import app.notification.NotificationCategory;
import app.notification.ScheduledNotification;
import app.subscription.ExamLoader;
import app.subscription.ExamPaper;
import app.subscription.GameSession;
import app.subscription.QuestionSet;
import app.util2.ListUtils;

import api.ApiClient;

import com.qualera.db.AppDB;
import com.qualera.db.SubjectScore;
import com.qualera.db.UserProfile;

import scoring.ScoreListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FameGame {

    	QuestionDeck round;
        List<Integer> shuffledIndices = new ArrayList<>();
        public String playerName="";
        int currentRound = 1;
        int correctCount = 0;
        private int consecutiveCorrect = 0;
        private int bestStreak = 0;
        private String selectedName = "";
        private int timeLimit = 60;
        boolean finished = false;
        boolean ducked = false;
        MediaPlayer player;
        /**
         * Counted by addPenalty and saved as the score's time.
         */
        private int penalty = 0;
        /**
         * Filled asynchronously by loadHighScore; new scores are compared against it and replace
         * it when better.
         */
        private SubjectScore highScore = null;

    public GameSession session;
    public List<String> gameNames;
    public Map<String, Integer> gameIndexByName;
    /**
     * Keeps only objective subjects, so gameNames skips entries; gameIndexByName maps each kept
     * name back to its index in the subjects array for startGame.
     */
    public FameGame() {
        session = ExamLoader.getInstance().getFirstSubject();
        gameNames = new ArrayList<>();
        gameIndexByName = new HashMap<>();
        for (int i = 0; i < session.objectiveSection.subjectCount; i++) {
            if (session.objectiveSection.subjects[i].isObjective())
            {
                String name = session.objectiveSection.subjectIds[i];
                gameNames.add(name);
                gameIndexByName.put(name, i);
            }
        }

        playerName = UserProfile.getInstance().name;
    }

    /**
     * The result arrives through a callback, so highScore may still be null or an earlier value
     * right after startGame returns.
     */
    private void loadHighScore() {
        SubjectScore.loadOrCreate("Fame Game", selectedName, new AppDB.Callback() {
            @Override
            public void onResult(Object result) {
                highScore = (SubjectScore) result;
            }
        });
    }

    /**
     * Undoes duckVolume only when it actually muted the player.
     */
    public void restoreVolume() {
        if (player == null) return;
        if (ducked) {
            ducked = false;
            player.setVolume(1.0f, 1.0f);  // Restore volume
        }
    }

    /**
     * Setting finished first stops playAsset from attaching the return-to-background-music
     * listener to later sounds.
     */
    public void finishGame(ScoreListener callback) {
        finished = true;
        submitHighScore(callback);
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public int getCurrentRound() {
        return currentRound;
    }

    public QuestionDeck getRound() {
        return round;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public int getConsecutiveCorrect() {
        return consecutiveCorrect;
    }

    public boolean isFinished() {
        return finished;
    }

    public void addPenalty() {
        penalty++;
    }

    public void nextRound()
    {
        currentRound++;
        round.advance();
    }
        /**
         * answer is zero-based while the deck's correct answer is one-based, so choosing index 2
         * matches a correct answer of 3.
         */
        public boolean submitAnswer(int answer) {
            boolean correct = round.getCorrectAnswer() == answer+1;

            if (correct) {
                correctCount++;
            }
            updateStreak(correct);
            return correct;
        }

        /**
         * Mutes rather than pauses so restoreVolume can bring the track back; ducked is set only
         * when the early return is skipped, so restoreVolume ignores a player that was idle.
         */
        public void duckVolume() {
        try {
            // Check if player exists and is actually playing
            if (player == null || !player.isPlaying()) {
                return;  // Exit early if player is null OR not playing
            }
            player.setVolume(0f, 0f);  // Now it's safe to call setVolume
        } catch (Exception e) {
        }
        ducked = true;
    }

        public void stopMusic() {
        if (player != null) {
            player.stop();  // Stops music full stop
            player.reset();
        }
    }

        public void playBackgroundMusic(Context context) {
            playTrack(context, "backtrack_2.mp3", true);
        }

        public void playCorrectSound(Context context) {
            playAsset(context, "right_click.wav", false, true);
        }

    public void playTrack(Context context, String trackName, boolean loop) {
        playAsset(context, trackName, loop, false);
    }

        /**
         * Loads the named file from the millionaire asset folder and plays it on the shared
         * player. stop and reset return the player to the idle state that setDataSource requires,
         * and prepare runs synchronously before start. An IOException is swallowed.
         */
        public void playAsset(Context context, String trackName, boolean loop, boolean backAfter) {
        try {
            AssetFileDescriptor afd = context.getAssets().openFd("millionaire/" + trackName);
            player.stop();
            player.reset();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setLooping(loop);
            player.prepare();
            // For a one-shot effect during a running game, background music resumes when the
            // effect completes; otherwise the listener is cleared so one set for an earlier sound
            // does not fire.
            if (backAfter && !loop && !finished) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playBackgroundMusic(context);
                    }
                });
            } else {
                player.setOnCompletionListener(null);
            }

            player.start();
        } catch (IOException e) {
        }
    }

        public void playWrongSound(Context context) {
            playAsset(context, "wrong_click.wav", false, true);
        }

        public void resetPenalty() {
            penalty = 0;
        }

        /**
         * Restarts the counters for another play of the same subject and moves the deck on; the
         * player, high score and selection stay as they are.
         */
        public void reset() {
            currentRound = 1;
            finished = false;
            consecutiveCorrect = 0;
            bestStreak = 0;
            correctCount = 0;
            round.advance();
            ducked = false;
            resetPenalty();
        }

    /**
     * A zero best streak never submits. The percent is correct answers over rounds rounded to 5 places,
     * e.g. 3 correct in 4 rounds gives 0.75.
     */
    public void submitHighScore(ScoreListener callback) {
        if (bestStreak == 0)
        {
            return;
        }
        // time carries the penalty count.
        SubjectScore score = new SubjectScore();
        score.score = bestStreak;
        score.time = penalty;
        score.percent = ListUtils.round((float) correctCount / (float) currentRound, 5);
        score.tag = "Fame Game";
        score.subject = selectedName;


        // Only a better score is saved and becomes the new highScore for later comparisons, and
        // only then do the notification, sync and callback run.
        if (score.isBetterThan(highScore)) {
            SubjectScore.saveAsync(score);
            highScore = score;
            // Notify the user
            String msg = String.format("Congratulations! You just got a new high score in %s.\nNew Score: %s.\nLet's celebrate! \uD83E\uDD42",
                    score.subject + " Fame Game", bestStreak);


            Map<String, String> extras = new HashMap<>();
            extras.put("GameFameSelectActivity", "Play");
            ScheduledNotification.schedule(
                    "Fame Game High Prize",
                  msg,
                    NotificationCategory.GAME.toString(),
                    extras
            );


            new ApiClient().sync(null);

            callback.onHighScore("Fame Game", currentRound, bestStreak, penalty);
        }
    }

    /**
     * A wrong answer resets the streak; bestStreak keeps the longest one.
     */
    public void updateStreak(boolean correct) {
        // After correct, correct, wrong, correct the streak is 1 and bestStreak stays 2.
        if (correct) {
            consecutiveCorrect++;
            bestStreak = Math.max(bestStreak, consecutiveCorrect);
        } else {
            consecutiveCorrect = 0;
        }
    }

    public void selectGame(int index)
    {
        selectedName = gameNames.get(index);
    }

    /**
     * selectGame must run first so that selectedName is a key of gameIndexByName. The subject is
     * switched to mode ALL with a question override of 500 before the deck is built, and each
     * start creates a fresh MediaPlayer.
     */
    public void startGame()
    {
        ExamPaper selectedPaper = session.objectiveSection.subjects[gameIndexByName.get(selectedName)];
        selectedPaper.setOverrideMode("ALL");
        selectedPaper.setOverrideQuestion(500);
        QuestionSet roundSet = new QuestionSet(selectedPaper,false, true, true);
        round = new QuestionDeck(roundSet);
        currentRound = 1;
        player = new MediaPlayer();
        this.ducked = false;
        resetPenalty();
        loadHighScore();

    }

    /**
     * Releases and clears the player only while it is playing; a stopped or paused player is kept,
     * and any exception is swallowed.
     */
    public void releasePlayer()
    {
        try {
            if (player != null && player.isPlaying()) {
                player.stop();
                player.reset();
                player.release();
                player = null;
            }
        } catch (Exception e) {
        }
    }
}
