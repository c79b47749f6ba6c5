package app.util2;

/**
 * Holds the one selected choice of a group of options.
 */
public class ChoiceAdapter {
    /**
     * null means nothing is selected; setCurrent replaces any earlier choice.
     */
    public Object current;

    public void setCurrent(Object choice) {
        current = choice;
    }

    public void clearSelection() {
        current = null;
    }
}
