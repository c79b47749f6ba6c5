package app.tutor;

/**
 * Progress summed over the lectures of one category.
 */
public class LectureProgress {
    public String category;
    public int count;
    public int rank;
    public int correct;
    public int total;
}
