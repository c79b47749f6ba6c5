/*
 * Holds the state and rules of a fifteen-step quiz ladder: the question counter, winnings,
 * lifeline flags and background audio. The constructor collects the objective subjects of the
 * first loaded exam subject. selectSubject then picks one by list position, and startGame builds
 * the QuestionDeck and a MediaPlayer, so those calls must come before any question, lifeline or
 * audio method. checkAnswer sets readyForNext and gameOver, updates winnings and, on game over,
 * stores a high prize. The play methods all reuse the one player and choose what follows a clip
 * from the same game state.
 */
package app.lifeline;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import app.notification.NotificationCategory;
import app.notification.ScheduledNotification;
import api.ApiClient;
import app.subscription.ExamLoader;
import app.subscription.ExamPaper;
import app.subscription.GameSession;
import app.subscription.QuestionSet;
import app.util2.ListUtils;
import app.util2.NumberFormatter;

import com.qualera.db.AppDB;
import com.qualera.db.SubjectScore;
import com.qualera.db.UserProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MillionaireGame {

    public static String currency = "$";

    public GameSession database;
    QuestionDeck deck;

    /**
     * The prize for question n is prizes[n - 1], so question 1 pays 500 and question 15 pays
     * 1000000.
     */
    public int[] prizes = {
            500, 1000, 2000, 3000, 5000, 7500, 10000, 12500, 15000, 25000, 50000, 100000,
            250000, 500000, 1000000};
    public int[] safeLevels = {4, 9, 14};


    public List<String> subjectNames;
    public Map<String, Integer> subjectIndexes;
    public int questionCount = 15;
    public String dataDir = "";
    MediaPlayer player;
    List<Integer> pendingLevels = new ArrayList<>();
    int currentQuestion = 1;
    private int winnings = 0;
    private List<Integer> questionNumbers;
    private String subjectName = "";
    private boolean fiftyFiftyUsed = false;
    private boolean callFriendUsed = false;
    private boolean audienceUsed = false;
    private boolean changeQuestionUsed = false;
    /**
     * Set once the current question has been answered or left; playAudio reads it to choose the
     * clip that follows.
     */
    boolean readyForNext = true;
    boolean gameOver = false;
    boolean volumeLowered = false;

    private int gameTime = 0;
    private SubjectScore savedGame = null;

    public MillionaireGame () {

        database = ExamLoader.getInstance ().getFirstSubject ();

        subjectNames = new ArrayList<>();
        subjectIndexes = new HashMap<>();

        // subjectIndexes maps each objective subject's id to its position in the subjects array,
        // which startGame needs. subjectNames keeps their order for selectSubject.
        for (int i = 0; i < database.objectiveSection.subjectCount; i++) {
            if (database.objectiveSection.subjects[i].isObjective()) {
                String subjectName = database.objectiveSection.subjectIds[i];
                subjectNames.add(subjectName);
                subjectIndexes.put (subjectName, i);
            }
        }

        dataDir = UserProfile.getInstance ().name;
    }


    public void playMusic(Context context, String filename, boolean looping) {
        playAudio(context, filename, looping, false);
    }

    /**
     * The asset is opened first, so if opening throws, the IOException is caught before the player
     * is touched and whatever was playing keeps going. Otherwise the current clip is stopped and
     * replaced. player must already exist, and in this class it is created only in startGame.
     */
    public void playAudio(final Context context, String filename, boolean looping, boolean isFinal) {
        try {
            AssetFileDescriptor afd = context.getAssets().openFd("millionaire/" + filename);
            player.stop();
            player.reset();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setLooping(looping);
            player.prepare();

            // Music and non-final clips clear any earlier completion listener, so a stale
            // follow-up cannot fire. For a final, non-looping clip the follow-up is win music if
            // isFinalQuestion holds, else backtrack music when readyForNext is false, else the
            // idle loop.
            if (!isFinal || looping) {
                player.setOnCompletionListener(null);
            } else {

                MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        playIdleMusic(context);
                    }
                };

                boolean lastQuestion = isFinalQuestion();

                if (lastQuestion) {
                    onCompletionListener = new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            playWinMusic(context);
                        }
                    };
                } else if (!readyForNext) {
                    onCompletionListener = new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            playBacktrackMusic(context);
                        }
                    };
                }

                player.setOnCompletionListener(onCompletionListener);
            }

            player.start();
        } catch (IOException e) {

        }
    }

    public void playIdleMusic(Context context) {
        playMusic(context, "paused.mp3", true);
    }

    public void playPausedMusic(Context context) {
        playMusic(context, "paused.mp3", true);
    }

    public void playBacktrackMusic(Context context) {
        // questionCount / 2 is 7, so questions 8 to 15 get backtrack_3 and questions 1 to 7 get
        // backtrack_2.
        playMusic(context, currentQuestion > questionCount / 2 ? "backtrack_3.mp3" : "backtrack_2.mp3", false);
    }

    public void playWinMusic(Context context) {
        playMusic(context, "win.wav", true);
    }

    public void playRightClick(Context context) {
        // Passes isFinalQuestion as isFinal, so a right answer gets a follow-up clip only when the
        // top prize has just been won.
        playAudio(context, "right_click.wav", false, isFinalQuestion ());
    }

    public void playWrongClick(Context context) {
        playAudio(context, "wrong_click.wav", false, true);
    }

    public void playFiftyFiftySound(Context context) {
        playAudio(context, "fifty_fifty.mp3", false, true);
    }

    public void playCallFriendMusic(Context context) {
        playMusic(context, "call_friend.mp3", false);
    }

    public void playAudienceMusic(Context context) {
        playMusic(context, "audience.mp3", false);
    }

    public void playChangeQuestionSound(Context context) {
        playAudio(context, "change_question.mp3", false, true);
    }

    public int getCurrentPrize() {
        return prizes[currentQuestion - 1];
    }

    public int getCurrentQuestion() {
        return currentQuestion;
    }

    public void resetGameTime () {
        gameTime = 0;
    }

    /**
     * Fills questionNumbers with 1..n for the n options of the deck's current question; with four
     * options that is [1, 2, 3, 4].
     */
    public void initQuestionNumbers() {
        int position = deck.getCurrentOptions().length;
        questionNumbers = new ArrayList<>();
        for (int i = 0; i < position; i++) questionNumbers.add(i + 1);
    }

    public QuestionDeck getQuestionDeck() {
        return deck;
    }

    /**
     * Starts a new round on the deck that is already built. Counters, winnings and lifeline flags
     * return to their starting values, and the deck moves on one question.
     */
    public void resetGame() {
        currentQuestion = 1;
        readyForNext = false;
        gameOver = false;
        winnings = 0;
        fiftyFiftyUsed = false;
        callFriendUsed = false;
        audienceUsed = false;
        changeQuestionUsed = false;
        initQuestionNumbers();
        deck.advance();
        volumeLowered = false;
        resetGameTime ();
    }

    public int getWinnings() {
        return winnings;
    }

    public String getWinningsText () {
        return NumberFormatter.format (winnings) + " dollars";
    }

    public List<Integer> getQuestionNumbers() {
        return questionNumbers;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public void incrementGameTime () {
        gameTime++;
    }

    public boolean isReadyForNext() {
        return readyForNext;
    }

    public boolean checkAnswer(int index) {
        // index is 0-based while the deck's answer is 1-based, so the second option (index 1)
        // matches answer 2.
        boolean valid = deck.getCorrectAnswer () == index + 1;
        readyForNext = true;
        gameOver = !valid;

        if (valid) {
            // A correct answer on the last rung (currentQuestion 15) also ends the game, with the
            // top prize.
            if (currentQuestion == prizes.length) gameOver = true;
        }

        updateWinnings(valid);

        if (gameOver) endGame();

        return valid;
    }

    public void setReadyForNext(boolean value) {
        readyForNext = value;
    }

    public void nextQuestion() {
        currentQuestion++;
        readyForNext = false;
        initQuestionNumbers();
        deck.advance();
    }

    public void walkAway() {
        // Keeps the prize of the last answered question: walking away on question 5 keeps
        // prizes[3], 3000, and on question 1 keeps 0. The flags are set directly instead of
        // through endGame, so this method saves no high prize.
        winnings = currentQuestion > 1 ? prizes[currentQuestion - 2] : 0;
        gameOver = true;
        setReadyForNext(true);
    }

    public void updateWinnings(boolean isCorrect) {

        if (isCorrect) winnings = getCurrentPrize();
        else {
            // a wrong answer falls back to the prize of the last completed block of five
            int level = (((currentQuestion - 1) / 5) * 5) - 1;
            winnings = level >= 0 ? prizes[level] : 0;
        }

    }

    /**
     * Audience and phone results are built from questionNumbers, so after a fifty-fifty they cover
     * only the two remaining options.
     */
    public AudiencePoll startAudience() {
        audienceUsed = true;
        return new AudiencePoll(questionNumbers, deck.getCorrectAnswer ());
    }

    /**
     * Swaps in the deck's next question at the same rung; currentQuestion and winnings stay
     * unchanged.
     */
    public void startChangeQuestion() {
        changeQuestionUsed = true;
        initQuestionNumbers();
        deck.advance();
    }

    public PhoneFriend startCallFriend() {
        callFriendUsed = true;
        return new PhoneFriend(questionNumbers, deck.getCorrectAnswer ());
    }

    /**
     * Narrows questionNumbers to the correct option and one random wrong one, sorted; with answer
     * 3 and decoy 1 it returns [1, 3].
     */
    public List<Integer> useFiftyFifty() {
        fiftyFiftyUsed = true;
        deck.getCurrentOptions();

        questionNumbers = new ArrayList<>();

        questionNumbers.add(deck.getCorrectAnswer ());
        questionNumbers.add(deck.getRandomWrongAnswer ());

        Collections.sort(questionNumbers);
        return questionNumbers;
    }

    public void endGame() {
        gameOver = true;
        readyForNext = true;
        saveHighPrize ();
    }

    public void mute() {
        if (player == null) return;
        player.setVolume(0, 0);
        volumeLowered = true;
    }

    public void unmute() {
        if (player == null) return;
        // volumeLowered makes unmute do nothing unless mute ran first.
        if (volumeLowered) {
            volumeLowered = false;
            player.setVolume(1, 1);
        }
    }

    public boolean isFinalQuestion () {
        // True when winnings equal prizes[questionCount - 1], the top prize, which a correct
        // answer on question 15 sets.
        return getWinnings() == prizes [questionCount - 1];
    }
public void saveHighPrize () {
        // Nothing is saved for zero winnings or while the game is still running. A score is
        // stored, a notification scheduled and a sync started only when isBetterThan prefers it
        // over savedGame. The new score then becomes savedGame, so later games compare against it.
        if (getWinnings() == 0 || !gameOver) return;

        SubjectScore subjectScore = new SubjectScore();
        subjectScore.score = getWinnings ();
        subjectScore.time = gameTime;
        subjectScore.percent = subjectScore.score / prizes [prizes.length - 1];
        subjectScore.tag = "Millionaire Game";
        subjectScore.subject = subjectName;

        if (subjectScore.isBetterThan (savedGame)) {
            SubjectScore.saveAsync(subjectScore);
            savedGame = subjectScore;

            String message = String.format("Congratulations! You just got a new high prize in %s %s.\nSubject: %s\nNew Prize: %s\nGame Time: %s.\nLet's celebrate! \uD83E\uDD42", subjectScore.subject, "Millionaire Game", subjectScore.subject, currency + " " + getWinnings (), ListUtils.formatTime(gameTime));

            Map<String, String> meta = new HashMap<>();
            meta.put ("GameMillionSelectActivity", "Play");

            ScheduledNotification.schedule("Millionaire Game High Prize", message, NotificationCategory.GAME.toString(), meta);

            (new ApiClient()).sync(null);
        }
    }

    public void selectSubject (int position) {
        subjectName = subjectNames.get (position);
    }

    public void startGame () {
        // subjectName must have been set by selectSubject to a name from subjectNames; otherwise
        // the map lookup yields null and unboxing it throws.
        ExamPaper exam = database.objectiveSection.subjects [subjectIndexes.get(subjectName)];
        exam.setOverrideMode("ALL");
        exam.setOverrideQuestion(300);
        QuestionSet questionSet = new QuestionSet(exam,false, true,true);

        deck = new QuestionDeck ( questionSet);
        initQuestionNumbers();
        currentQuestion = 1;
        player = new MediaPlayer();
        volumeLowered = false;

        resetGameTime ();
        // savedGame is filled in by this callback, so it can still hold its earlier value if
        // saveHighPrize runs before the load finishes.
        SubjectScore.loadOrCreate ("Millionaire Game", subjectName, new AppDB.Callback() {
            @Override
            public void onResult(Object data) {
                savedGame = (SubjectScore) data;
            }
        });
    }

    public void releaseMediaPlayer () {
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
        }
    }
}
