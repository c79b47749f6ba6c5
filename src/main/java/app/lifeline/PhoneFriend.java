/*
 * Builds the text of a phone-a-friend hint at construction. With more than three choices there is
 * a 30% chance of an uncertain reply; otherwise the friend names the correct letter.
 */
package app.lifeline;

import app.util2.PathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PhoneFriend {
    private static Random sharedRandom;
    private List<Integer> remainingOptions;
    public int correctOption;
    public String message = "";
    private static Random getRandom() {
        if (sharedRandom == null) {
            sharedRandom = new Random();
        }
        return sharedRandom;
    }

    /**
     * correctAnswer is a one-based position: the choice at index correctAnswer - 1 is left out of
     * remainingOptions.
     */
    public PhoneFriend(List<Integer> choices, int correctAnswer) {
        correctOption = correctAnswer;
        remainingOptions = new ArrayList<>();

        // Exclude correct answer from remaining options
        for (int i = 0; i < choices.size(); i++) {
            if (i != (correctAnswer - 1)) {
                remainingOptions.add(choices.get(i));
            }
        }

        Random rand = getRandom();

        // More than three choices guarantees at least three remaining options, which the uncertain
        // message reads up to position 2.
        if (rand.nextDouble() < 0.3 && choices.size() > 3) { // Only possible with more than 3 options
            buildUncertainMessage();
        } else {
            buildCertainMessage();
        }
    }

    private void buildCertainMessage() {
        // Letters are one-based, so 3 gives C.
        message = String.format(
                "Hi Friend! \n\nI am certain that option %s is the answer. \n\nGood luck!",
                (char)('A' + correctOption - 1)
        );
    }

    private void buildUncertainMessage() {
        Random rand = getRandom();

        // With more than three choices, this reply appears with probability 0.3 × 0.1 = 0.03.
        if (rand.nextDouble() < 0.1) {
            // 10% chance: uncertain about everything
            message = "Hi Friend! \n\nI am so sorry to tell you that I have no idea of what the right answer is. \n\nGood luck!";
        } else {
            remainingOptions = PathUtils.shuffle(remainingOptions, 0);

            // Otherwise two wrong options are named about 70% of the time, read from shuffled
            // positions 1 and 2.
            if (rand.nextDouble() > 0.3f) {
                // Certain about two wrong choices
                message = String.format(
                        "Hi Friend! \n\nI am not sure of the right option but I am sure options %s and %s are wrong options. \n\nGood luck!",
                        (char) ('A' + remainingOptions.get(1) - 1),
                        (char) ('A' + remainingOptions.get(2) - 1)
                );
            } else {
                // Certain about one wrong choice
                message = String.format(
                        "Hi Friend! \n\nI am not sure of the right option but I am sure option %s is wrong. \n\nGood luck!",
                        (char) ('A' + remainingOptions.get(1) - 1)
                );
            }
        }
    }



}
