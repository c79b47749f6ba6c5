/*
 * Holds one topic's totals, read from and written back to the three-slot array used by
 * QuestionSet.getTopicStats and SubjectSummary.toMap.
 */
package app.subscription;

public class TopicStat {
    private String name;
    private double totalMark = 0;
    private double totalTime = 0;
    private int    attempts  = 0;

    public TopicStat(String name, Double[] m) {
        this.name      = name;
        this.totalMark = m[0];
        this.totalTime = m[1];
        // The count slot arrives as a Double and is truncated to int.
        this.attempts  = m[2].intValue();
    }

    public int getAttempts() {
        return attempts;
    }

    public double getTime() {
        return totalTime;
    }

    public double getMark() {
        return totalMark;
    }

    public Double[] toArray() {
        return new Double[]{totalMark, totalTime,(double)attempts};
    }
}
