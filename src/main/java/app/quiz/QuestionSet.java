/*
 * Builds the questions for one subject and season from an XML element and tracks progress through
 * them. The constructor filters the question elements by the selected topics and caps how many are
 * used. It keeps the document order, shuffles single questions, or shuffles whole groups. If
 * nothing is left it marks the owning QuizSession as failed. The record methods update
 * per-question counters and set-wide counters while the quiz runs. The score totals are filled in
 * only when refresh is called.
 */
package app.quiz;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.util2.ListUtils;
import app.util2.PathUtils;

public class QuestionSet {
    public static String SUBJECT_TAG = "subject";
    public static String SEASON_TAG = "season";
    public static String TOTAL_GROUP_TAG = "totalgrp";
    public String subjectName;
    public String seasonName;
    public String displayName;
    private Question[] questions;
    private int answeredCount = 0;
    private int firstAnswerCount = 0;
    private int scoredCount = 0;
    private double totalScore = 0;
    private double totalWeight = 0;
    private int questionCount;
    private QuizSession owner;
    private int currentIndex = 1;
    private String[] labels = null;
    private int hintCount = 0;
    private int remaining;
    private boolean dirty = false;

    /**
     * The element must contain subject, season and totalgrp children. totalgrp has to parse as an
     * integer, or Integer.valueOf throws.
     */
    public QuestionSet(Element rootElement, int questionCount, String imageDir, boolean showDebug, boolean reuseExisting, QuizSession parent, String[] selectedTopics, boolean randomize) {
        this.owner = parent;
        this.subjectName = PathUtils.getChildText(rootElement, SUBJECT_TAG);
        this.seasonName = PathUtils.getChildText(rootElement, SEASON_TAG);
        this.displayName = PathUtils.joinPath(subjectName, seasonName);

        int totalGroupCount = Integer.valueOf(PathUtils.getChildText(rootElement, TOTAL_GROUP_TAG));
        NodeList nodes = rootElement.getElementsByTagName(Question.QUESTION_SET_TAG);
        int itemCount = nodes.getLength();
        List<Node> filteredItems = new ArrayList<Node>();
        // A null or empty topic array means no filtering, so every question element is kept.
        boolean hasSelection = (selectedTopics != null && selectedTopics.length > 0);

        for (int i = 0; i < itemCount; i++) {
            if (hasSelection) {
                String topicTag = PathUtils.getChildText((Element) nodes.item(i), Question.TOP_TAG);
                if (PathUtils.containsValue(selectedTopics, topicTag)) {
                    filteredItems.add(nodes.item(i));
                }
            } else {
                filteredItems.add(nodes.item(i));
            }
        }
        // Asking for more questions than match just gives fewer. For example, a request for 20
        // with 12 matches gives 12.
        int actualCount = Math.min(questionCount, filteredItems.size());
        this.questionCount = actualCount;

        // On this path questions stays null, so no other method should be called on this set.
        // QuizSession checks failed and stops right after construction.
        if (actualCount == 0) {
            owner.failed = true;
            owner.errorMessage = String.format("No question was found in \n%s %s\nthat match selected topics.\n\nPlease consider changing the \nsubject topics", subjectName, seasonName);
            return;
        }
        questions = new Question[actualCount];

        // Both showDebug and randomize take the shuffled paths. Document order is used only when
        // both are false.
        if (showDebug || randomize) {
            int outputIndex = 0;
            if (randomize) {
                // Shuffle individual questions
                List<Integer> indices = ListUtils.shuffled(PathUtils.range(0, filteredItems.size() - 1));
                for (int idx : PathUtils.toIntegerArray(indices, 0)) {
                    // The array index is evaluated before ++outputIndex runs. So the first pass
                    // stores at questions[0] a question numbered 1, and the questions are numbered
                    // from 1.
                    questions[outputIndex] = new Question(++outputIndex, (Element) filteredItems.get(idx), reuseExisting, imageDir);
                    // Stops as soon as the array is full, so any extra shuffled indices are
                    // ignored.
                    if (outputIndex == this.questionCount) return;
                }
            } else {
                // Shuffle groups, then add all questions from each group
                List<Integer> groupOrder = ListUtils.shuffled(PathUtils.range(0, totalGroupCount));
                for (Integer groupIdx : PathUtils.toIntegerArray(groupOrder, 0)) {
                    // Questions whose group attribute equals this group number keep their document
                    // order within the group. Only the order of the groups is random.
                    List<Node> groupItems = PathUtils.filterByAttr(filteredItems, Question.GROUP_ATTR, String.valueOf(groupIdx));
                    for (Node node : groupItems) {
                        questions[outputIndex] = new Question(++outputIndex, (Element) node, reuseExisting, imageDir);
                        if (outputIndex == this.questionCount) break;
                    }
                    if (outputIndex == this.questionCount) break;
                }
            }
        } else {
            int qCounter = 0;
            for (int j = 0; j < this.questionCount; j++) {
                questions[j] = new Question(++qCounter, (Element) filteredItems.get(j), reuseExisting, imageDir);
            }
        }
    }

    /**
     * Totals are computed from scratch on each call, so calling it again gives the same result. It
     * is reached only through refresh.
     */
    private void recalculateTotals() {
        scoredCount = 0;
        double currentScoreSum = 0.0;
        totalWeight = 0.0;
        for (Question q : this.questions) {
            currentScoreSum += q.marksScored;
            totalWeight += q.maxMarks;
            if (q.marksScored > 0) scoredCount++;
        }
        this.totalScore = currentScoreSum;
        this.totalWeight = totalWeight;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Moving to a different question counts an attempt on the new current question. Setting the
     * same index again changes nothing.
     */
    public void setCurrentIndex(int index) {
        if (index != currentIndex) {
            currentIndex = index;
            recordAttempt(0);
        }
    }

    public Question getCurrentQuestion() {
        // currentIndex is 1-based and starts at 1, so index 1 maps to questions[0].
        return this.questions[currentIndex - 1];
    }

    public void refresh() {
        recalculateTotals();
    }

    public Question[] getQuestions() {
        return this.questions;
    }

    public String[] getLabels() {
        if (labels == null) {
            labels = new String[questions.length];
            // String.valueOf(++i) is worked out after the index labels[i] is fixed. So labels[0]
            // is "1", labels[1] is "2", and so on, and i is advanced here instead of in the loop
            // header.
            for (int i = 0; i < questions.length; labels[i] = String.valueOf(++i)) {
            }
        }
        return labels;
    }

    /**
     * Groups the questions by topic in first-seen order as [marks scored, max marks, question
     * count]. For example, two "Algebra" questions scoring 1/2 and 0/3 give [1.0, 5.0, 2.0].
     */
    public LinkedHashMap<String, Double[]> getOptionStats() {
        LinkedHashMap<String, Double[]> stats = new LinkedHashMap<>();
        for (Question q : this.questions) {
            String key = q.topic;
            if (stats.containsKey(key)) {
                Double[] data = stats.get(key);
                data[0] += q.marksScored;
                data[1] += q.maxMarks;
                data[2] += 1;
                stats.put(key, data);
            } else {
                stats.put(key, new Double[]{q.marksScored, q.maxMarks, 1.0});
            }
        }
        return stats;
    }

    public int getAnsweredCount() {
        return this.answeredCount;
    }

    public int getScoredCount() {
        return this.scoredCount;
    }

    public double getTotalWeight() {
        return this.totalWeight;
    }

    public int getQuestionCount() {
        return this.questionCount;
    }

    public double getTotalScore() {
        return this.totalScore;
    }

    public int getHintCount() {
        return this.hintCount;
    }

    public int getFirstAnswerCount() {
        return this.firstAnswerCount;
    }

    /**
     * An index below 1 means the current question. skipped marks a question as already counted, so
     * answeredCount goes up at most once per question however many times it is answered.
     */
    public void recordAnswer(int index, int option) {
        int targetIndex = index < 1 ? currentIndex : index;
        Question current = questions[targetIndex - 1];
        current.marksAwarded += 1;
        current.selectOption(option);
        Question target = questions[targetIndex - 1];
        if (!target.skipped) {
            answeredCount++;
            remaining = questionCount - answeredCount;
            target.skipped = true;
        }
    }

    /**
     * Adds to both the question's timeSpent and the set's hintCount on each call.
     */
    public void recordHint(int index) {
        int targetIndex = index < 1 ? currentIndex : index;
        questions[targetIndex - 1].timeSpent++;
        hintCount++;
    }

    public void recordAttempt(int index) {
        int targetIndex = index < 1 ? currentIndex : index;
        Question current = questions[targetIndex - 1];
        // firstAnswerCount counts questions visited at least once, because it goes up only on a
        // question's first attempt.
        if (current.attempts == 0) {
            firstAnswerCount++;
        }
        current.attempts++;
        dirty = true;
    }
}
