package app.listener;

/**
 * Told which answer option was picked.
 */
public interface AnswerListener {
    /**
     * Receives the index of the picked option.
     */
    void onAnswer(int index);
}
