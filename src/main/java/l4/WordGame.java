package l4;

import java.util.Random;

/**
 * The chat's word game: a hidden word shown as blanks; the player guesses a letter or the whole word, and loses after
 * too many wrong guesses.
 */
public class WordGame {
    private static final int MAX_MISSES = 6;
    private static final String[] WORDS = {"ALGEBRA", "ATOM", "CELL", "ENERGY", "FRACTION", "GRAMMAR", "MAGNET",
            "PLANET", "PROTEIN", "VECTOR", "VERB", "VOLCANO"};
    private static WordGame instance;

    private final Random random = new Random();
    /**
     * Empty until newRound, so getPuzzle gives an empty string before the first round.
     */
    private String word = "";
    private final StringBuilder found = new StringBuilder();
    private int misses;
    private boolean solved;

    public static WordGame getInstance() {
        if (instance == null) instance = new WordGame();
        return instance;
    }

    public void newRound() {
        word = WORDS[random.nextInt(WORDS.length)];
        found.setLength(0);
        misses = 0;
        solved = false;
    }

    public String getPuzzle() {
        StringBuilder puzzle = new StringBuilder();
        for (char c : word.toCharArray())
            puzzle.append(found.indexOf(String.valueOf(c)) >= 0 ? c : '_').append(' ');
        return puzzle.toString().trim();
    }

    public String getPrompt(boolean first) {
        if (first)
            return String.format("Guess the word of %d letters: type a letter or the whole word.", word.length());
        return String.format("%s  (%d wrong guesses left)", getPuzzle(), MAX_MISSES - misses);
    }

    public boolean isCorrect(String guess) {
        String g = guess.trim().toUpperCase();
        // A single letter counts if it occurs anywhere; anything longer must equal the whole word.
        return g.length() == 1 ? word.contains(g) : g.equals(word);
    }

    public String checkGuess(String guess) {
        String g = guess.trim().toUpperCase();
        // Blank input gets a hint and costs no miss.
        if (g.length() == 0) return "Type a letter or the whole word.";
        if (isCorrect(g)) {
            // Each letter is kept once, so guessing a found letter again is accepted without
            // effect.
            if (g.length() == 1 && found.indexOf(g) < 0) found.append(g);
            // Solved either by naming the word or when no blank is left.
            solved = g.equals(word) || getPuzzle().indexOf('_') < 0;
        } else {
            // Any wrong guess costs a miss, whether a letter or a word. A repeated wrong letter
            // costs another.
            misses++;
        }
        if (solved) return String.format("Well done! The word is %s.", word);
        if (misses >= MAX_MISSES) return String.format("Out of guesses. The word was %s.", word);
        // The wording is picked after the state is updated, so the end messages take precedence.
        return isCorrect(g) ? String.format("Yes, %s is in the word.", g) : String.format("No, %s is not it.", g);
    }

    public boolean isFinished() {
        return solved || misses >= MAX_MISSES;
    }
}
