package l4;

import java.util.Random;

/**
 * The chat's letter game: the assistant thinks of a letter from A to Z and the player has a few tries to find it,
 * told after each wrong try whether the letter comes before or after the guess.
 */
public class LetterGame {
    private static final int MAX_TRIES = 5;
    /**
     * One game is shared by every caller. It is created on the first getInstance call.
     */
    private static LetterGame instance;

    private final Random random = new Random();
    private char letter;
    private int tries;
    private boolean solved;

    public static LetterGame getInstance() {
        if (instance == null) instance = new LetterGame();
        return instance;
    }

    public void newRound() {
        // Uniform over the 26 letters 'A' to 'Z'.
        letter = (char) ('A' + random.nextInt(26));
        tries = 0;
        solved = false;
    }

    public String getPuzzle() {
        return "I am thinking of a letter from A to Z.";
    }

    public String getPrompt() {
        return String.format("Guess the letter. You have %d tries left.", MAX_TRIES - tries);
    }

    public boolean isCorrect(String guess) {
        // Only compares the guess; unlike checkGuess it neither counts a try nor sets solved.
        return guess.trim().equalsIgnoreCase(String.valueOf(letter));
    }

    public String checkGuess(String guess) {
        String g = guess.trim().toUpperCase();
        // Input that is not a single letter A-Z gets a hint and costs no try.
        if (g.length() != 1 || g.charAt(0) < 'A' || g.charAt(0) > 'Z')
            return "Type one letter from A to Z.";
        tries++;
        if (g.charAt(0) == letter) {
            solved = true;
            return String.format("Yes, it is %c!", letter);
        }
        // "before" means the hidden letter is earlier in the alphabet than the guess.
        return String.format("The letter comes %s %s.", letter < g.charAt(0) ? "before" : "after", g);
    }

    public boolean isFinished() {
        // The round ends after MAX_TRIES counted tries even when unsolved.
        return solved || tries >= MAX_TRIES;
    }

    public String getResult() {
        // The count includes the winning try.
        return solved ? String.format("You found the letter in %d tries.", tries)
                : String.format("Out of tries. The letter was %c.", letter);
    }
}
