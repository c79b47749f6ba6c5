package scoring;

/**
 * Told of a new best score at the end of a game.
 */
public interface ScoreListener {
    /**
     * game identifies which game ended; the three ints describe its result.
     */
    void onHighScore(String game, int rounds, int bestStreak, int penalty);
}
