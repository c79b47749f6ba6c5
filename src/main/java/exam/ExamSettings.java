package exam;

/**
 * Exam options with defaults; mode strings are compared without case.
 */
public class ExamSettings {
  public boolean showTimer = true;
  public boolean showAnswers = true;
  public boolean allowSkip = true;
  public String scoringMode = "PER SUBJECT";
  public String examMode = "BASIC";
  public String submitScope = "EACH SUBJECT";
  public String testType = "EXAM";
  /**
   * Percent value; its meaning is defined by the result's penalty and marking methods.
   */
  public int passPercent = 100;
  public double penalty = 0;
  /**
   * Percent of total exam time that must pass before submitting is allowed; 0 turns the check off.
   */
  public int minTime = 0;
  /** Lecture tests: the mark the score is scaled to, and whether the exam may pause. */
  public int obtainableMark = 0;
  public boolean fromLecture = false;
  public boolean allowPause = true;


  public boolean isOverallScore() {
    return submitScope.equalsIgnoreCase("OVERALL TEST SCORE");
  }
  public boolean isEachSubject() {
    return submitScope.equalsIgnoreCase("EACH SUBJECT");
  }
}
