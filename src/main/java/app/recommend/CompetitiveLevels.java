package app.recommend;

/**
 * The competitive levels of a course at a school, from 1 (least competitive) to 5 (most): their
 * names, the colours that mark them, and the notes shown with a course's requirements.
 */
public class CompetitiveLevels {
    /**
     * Index i holds level i + 1, so levelNames and levelColors must keep five entries in the same
     * order.
     */
    public static final String[] levelNames = {"Low", "Moderate", "High", "Very High", "Extremely High"};
    /**
     * Refers to the same array as levelNames, so a write through either name changes both.
     */
    public static final String[] levels = levelNames;
    public static final String[] levelColors = {"#A5D6A7", "#C5E1A5", "#FFE082", "#FFAB91", "#EF9A9A"};

    public static String getLevelNote(int level, String courseName, String schoolName) {
        // A level outside 1 to 5 throws ArrayIndexOutOfBoundsException; level 3 gives "high".
        return String.format("Admission to study %s in %s is %s competitive.", courseName, schoolName,
                levelNames[level - 1].toLowerCase());
    }

    public static String getScoreNote(String courseName, String schoolName) {
        return String.format("A score within this range gives a good chance of admission to study %s in %s.",
                courseName, schoolName);
    }
}
