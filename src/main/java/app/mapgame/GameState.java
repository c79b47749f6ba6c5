package app.mapgame;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.qualera.db.AppDB;
import com.qualera.db.SubjectScore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import app.notification.NotificationCategory;
import app.notification.ScheduledNotification;

/**
 * One run of map questions in a single mode: the question counter, the countdown of each question,
 * the run of right answers, its sounds and the best run saved as the "Map Game" score.
 */
public class GameState {
    private final Question question;
    private final String subjectName;
    private int maxSeconds = 30;
    /**
     * Each question starts from maxSeconds again in loadQuestion.
     */
    private int secondsLeft = maxSeconds;
    private int questionNumber = 1;
    private int correctCount = 0;
    private int gameTime = 0;
    private boolean answered = false;
    private boolean finished = false;
    /**
     * One player serves every sound, so each new sound stops the one before, background track
     * included.
     */
    private MediaPlayer player = new MediaPlayer();
    private SubjectScore savedGame = null;

    public GameState(ItemGroup group, String mode, String mapFolder) {
        question = new Question(group, mode, mapFolder);
        subjectName = group.groupName + " - " + mode;
        // The saved best arrives asynchronously; a run finished before then is compared with null.
        SubjectScore.loadOrCreate("Map Game", subjectName, new AppDB.Callback() {
            @Override
            public void onResult(Object data) {
                savedGame = (SubjectScore) data;
            }
        });
    }

    public Question getQuestion() {
        return question;
    }

    public int getSecondsLeft() {
        return secondsLeft;
    }

    public int getMaxSeconds() {
        return maxSeconds;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    /**
     * One question per key the mode can ask.
     */
    public int getQuestionCount() {
        return question.getOptionCount();
    }

    public boolean isLastQuestion() {
        // >= keeps this true if the counter runs past the count.
        return questionNumber >= getQuestionCount();
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    /**
     * Counts one second off the current question; an unanswered question that runs out of time
     * counts as answered.
     */
    public void tick() {
        if (secondsLeft > 0) {
            // gameTime counts only seconds that passed, so a question ended early adds less than
            // maxSeconds.
            secondsLeft--;
            gameTime++;
        }
        // Once at zero, every further tick marks the question answered again.
        if (secondsLeft == 0) {
            answered = true;
        }
    }

    public void nextQuestion() {
        questionNumber++;
        question.nextQuestion();
    }

    /**
     * Starts the clock of the current question and its background track.
     */
    public void loadQuestion(Context context) {
        answered = false;
        secondsLeft = maxSeconds;
        playAudio(context, "backtrack_2.mp3", true);
    }

    /**
     * Starts the questions again from the first one.
     */
    public void resetQuestions() {
        question.reset();
        questionNumber = 1;
        correctCount = 0;
        gameTime = 0;
        finished = false;
    }

    public void onCorrectAnswer(Context context) {
        correctCount++;
        playAudio(context, "right_click.wav", false);
    }

    public void onWrongAnswer(Context context) {
        playAudio(context, "wrong_click.wav", false);
    }

    public void onGameWon(Context context) {
        // Counts the winning answer itself; calling onCorrectAnswer for it too would count it
        // twice.
        correctCount++;
        playAudio(context, "win.wav", false);
    }

    /**
     * Ends the run and saves it when it beats the best one: a new best also schedules a
     * notification and starts a sync.
     */
    public void finishGame(boolean won) {
        finished = true;
        // A run without a right answer saves nothing.
        if (correctCount == 0) return;

        SubjectScore score = new SubjectScore();
        score.score = correctCount;
        score.time = gameTime;
        // A fraction, not a percent: 7 right of 10 questions gives 0.7.
        score.percent = (float) correctCount / getQuestionCount();
        score.tag = "Map Game";
        score.subject = subjectName;

        if (score.isBetterThan(savedGame)) {
            SubjectScore.saveAsync(score);
            savedGame = score;

            String message = String.format("Congratulations! You just got a new high score in %s.\nNew Score: %s.\nLet's celebrate! \uD83E\uDD42",
                    subjectName, correctCount);
            Map<String, String> meta = new HashMap<>();
            meta.put("GameMapSelectActivity", "Play");
            ScheduledNotification.schedule("Map Game High Score", message, NotificationCategory.GAME.toString(), meta);

            new ApiClient().sync(null);
        }
    }

    public void release() {
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }

    /**
     * A missing track plays nothing.
     */
    private void playAudio(Context context, String fileName, boolean loop) {
        if (player == null) return;
        try {
            // If the asset can't be opened, the exception comes before stop, so the sound already
            // playing goes on.
            AssetFileDescriptor afd = context.getAssets().openFd("millionaire/" + fileName);
            player.stop();
            player.reset();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setLooping(loop);
            player.prepare();
            player.start();
        } catch (IOException e) {
        }
    }
}
