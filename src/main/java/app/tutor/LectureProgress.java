package app.tutor;

/**
 * Progress summed over the lectures of one category (Progress.computeStats: rank is the average
 * completion), or over one chapter (LectureController.computeChapterStats, read by
 * LectureReportView). Times are in seconds.
 */
public class LectureProgress {
    /**
     * All fields are public and start at zero, so a field its producer does not set reads as 0.
     */
    public String category;
    public int count;
    public int rank;
    public int correct;
    public int total;

    public String name;
    public int lectureCount;
    public int completion;
    public int totalTime;
    public int totalCorrect;
    public int fileCount;
    public int pageCount;
    public int duration;
    public int testCount;
    public int obtainableMarks;
    public int filesCompleted;
    public int testsCompleted;
    public int pageViews;
    public int watchTime;
    public int firstScoreTotal;
    public int bestScoreTotal;
}
