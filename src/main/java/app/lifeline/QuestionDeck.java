/*
 * Turns a question set into an endless, shuffled supply of four-option questions for the game. The
 * constructor keeps only questions that pass isValid, trims and cleans them, and builds a shuffled
 * index order. position walks that order, and every getter reads the question it points at. When
 * no question qualifies, empty is set and order stays unset, so the getters must not be used.
 */
package app.lifeline;

import app.subscription.Question;
import app.subscription.QuestionSet;
import app.util2.AppConfig;
import app.util2.ListUtils;
import app.util2.PathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class QuestionDeck {

    public List<Question> questions;
    List<Integer> order;
    int position = 0;
    public boolean empty = false;
    public String subject = "";

    public QuestionDeck(QuestionSet set) {
        int count = 0;
        subject = set.subject;
        questions = new ArrayList<>();
        for (Question question : set.getQuestions()) {
            if (question.isValid(200, 30)) {
                count++;
                question.reduceOptions(4);
                question.stripMarkup (false);
                questions.add(question);
            }

            // Without the activated flag, the deck stops after 20 accepted questions.
            if (!AppConfig.isActivatedFlag() && count == 20) break;
        }

        if (getSize() == 0) {
            empty = true;
            return;
        }

        shuffle ();
    }

    private static Random random;
    private static Random getRandom () {
        if (random == null) {
            random = new Random();
        }
        return random;
    }

    private void shuffle () {
        order = ListUtils.shuffle(PathUtils.range(0, getSize() - 1));
        if (AppConfig.isActivatedFlag()) order = PathUtils.moveToFront(order, 0);
    }

    public int getCorrectAnswer() {
        // The answer field is parsed as a 1-based option number.
        return Integer.valueOf(questions.get(order.get(position)).answer);
    }

    public String getCurrentText() {
        return questions.get(order.get(position)).solution;
    }

    /**
     * Collects every 1-based option number except the correct one and picks one at random; with
     * four options and answer 2, the decoys are {1, 3, 4}.
     */
    public int getRandomWrongAnswer() {
        Random random = getRandom();
        Question question =  questions.get(order.get(position));
        int[] decoys = new int[question.options.length - 1];

        int k = 0;

        int correctIndex = question.getAnswerIndex();

        for (int i = 0; i < question.options.length; i++) {
            if (i != correctIndex - 1) {
                decoys[k] = i + 1;
                k++;
            }
        }

        return decoys[random.nextInt(decoys.length)];
    }

    /**
     * Stepping past the last question reshuffles and starts again. With 20 questions, the call
     * made at position 19 returns to position 0 of a new order.
     */
    public void advance() {
        position++;
        if (position >= getSize()) {
            shuffle ();
            position = 0;
        }
    }

    public String[] getCurrentOptions () {
        return questions.get (order.get (position)).options;
    }

    public String getCurrentHint () {
        return questions.get(order.get(position)).questionText;
    }

    public int getSize () {
        return questions.size ();
    }

}
