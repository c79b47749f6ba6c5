/*
 * Lays out one numbered bubble per question across all subjects as a single flat list, in the
 * iteration order of questionCounts, and tracks which bubble is focused. topicOffsets maps each
 * subject to the number of questions before it. A subject plus a 1-based question index therefore
 * becomes a 1-based position, offset + index, and the list index is that position − 1. Clicks ask
 * the host whether navigation is allowed before moving focus. markItem and setItemState copy a
 * Question's answered state, score and time onto its bubble.
 */
package exam;

import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.subscription.Question;
import app.ui.DialogHelper;
import app.util2.LayoutScaler;

public class QuestionNavigator extends QuestionViewBase {

    protected int totalCount;
    /**
     * Empty until a subject is chosen. setCurrentQuestion and updateAttemptCount do nothing while
     * it is empty.
     */
    protected String currentTopic = "";
    List<NumberBubbleView> bubbles;
    protected NumberBubbleView focusedBubble = null;
    protected Map<String, Integer> topicOffsets;

    public QuestionNavigator(ExamViewHost host, Map<String, Integer> questionCounts) {
        super(host, questionCounts);
        buildBubbles();
    }

    private void buildBubbles() {
        host.getContext();

        topicOffsets = new HashMap<>();
        totalCount = 0;

        // Both loops iterate keySet of the same unchanged map, so the offsets line up with the
        // bubble order. For example, {Math: 3, English: 2} gives Math 0, English 3 and a
        // totalCount of 5.
        for(String subjectName: questionCounts.keySet()){
            topicOffsets.put(subjectName, totalCount);
            totalCount += questionCounts.get(subjectName);
        }

        bubbles = new ArrayList<>();
        int nextIndex = 0;

        for(String subjectName: questionCounts.keySet()){
            final String topic = subjectName;
            int questionCount = questionCounts.get(subjectName);

            List<NumberBubbleView> topicBubbles = new ArrayList<>();
            for(int questionIndex=0; questionIndex < questionCount; questionIndex++){
                // Incremented before use, so the labels start at 1 and continue across subjects:
                // Math 1–3, English 4–5.
                nextIndex++;
                NumberBubbleView item = createItem(nextIndex);
                topicBubbles.add(item);
                final NumberBubbleView bubble = item;
                // The zero-based loop index is captured per bubble, and the click adds 1 so the
                // handler receives a 1-based index.
                final int lastIndex = questionIndex;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBubbleClicked(bubble, topic, lastIndex + 1);
                    }
                });
            }
            bubbles.addAll(topicBubbles);
        }
        int maxItemWidth = computeItemWidth();
        // Each item's share of a row, e.g. 4 items per row gives a weight of 0.25.
        float weightSum = 1.0f / (float)computeItemsPerRow();

        // The base spacing is multiplied by screen density and used both as the margin and as the
        // gap passed to distributeViews.
        int spacing = (int)(QuestionViewBase.spacing * LayoutScaler.getDensity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(spacing, spacing, spacing, spacing);
        List<View> l = new ArrayList<>();
        // Copied into a List<View> because distributeViews takes views, not bubbles.
        for(View v: bubbles) l.add(v);
        DialogHelper.distributeViews(itemContainer, l, weightSum, params, maxItemWidth, spacing);
    }
    private void onBubbleClicked(NumberBubbleView bubble, String subjectName, int questionIndex) {
        // If the host refuses, neither the topic nor the focus changes.
        if(!host.canNavigate(subjectName, questionIndex))
            return;
        setTopic(subjectName);
        if(focusedBubble != null) focusedBubble.setIsFocused(false);
        bubble.setIsFocused(true);
        focusedBubble = bubble;
    }
    @Override
    public Pair<Integer, Integer> getCounts() {
        List<NumberBubbleView> topicBubbles = bubbles;
        int attemptCount= 0;
        for(NumberBubbleView v: topicBubbles) {
            if(v.getAttempted()) attemptCount++;
        }
        return new Pair(attemptCount, topicBubbles.size());
    }
    /**
     * questionIndex is 1-based within currentTopic. For example, English question 2 gives 3 + 2 =
     * 5 and focuses bubbles.get(4).
     */
    @Override
    public void setCurrentQuestion(int questionIndex) {
        if(currentTopic == null || currentTopic.length() == 0)
            return;
        if(focusedBubble != null) focusedBubble.setIsFocused(false);

        int index = currentTopicIndex(questionIndex);

        bubbles.get(index - 1).setIsFocused(true);
        focusedBubble = bubbles.get(index - 1);
    }
    @Override
    public void onSubjectChanged(String subjectName, int questionIndex) {
        // The old focus is cleared and the topic set before computing the index, so the new
        // subject's offset is used.
        if(focusedBubble != null) focusedBubble.setIsFocused(false);
        setTopic(subjectName);
        // Set the current item here
        int index = currentTopicIndex(questionIndex);
        bubbles.get(index - 1).setIsFocused(true);
        focusedBubble = bubbles.get(index - 1);
    }
    @Override
    public void markItem(String subject, int number, Question q, boolean allowTime) {
        int i = topicIndex(subject, number);
        NumberBubbleView bubble = bubbles.get(i - 1);
        bubble.setAddMark(allowTime);
        if(allowTime){
            bubble.setScore((float) q.getScore());
        }
        bubble.setAttempted(q.isAnswered());
        updateAttemptCount();
    }
    @Override
    public void setItemState(String subject, int number, Question q, boolean showState) {
        int i = topicIndex(subject, number);
        NumberBubbleView bubble = bubbles.get(i - 1);
        bubble.setAddMark(showState);
        if(showState){
            bubble.setScore((float) q.getScore());
            bubble.setTimeSpent(q.getTimeSpent());
        }
        bubble.setAttempted(q.isAnswered());
        // Needed because setAddMark, setScore and setTimeSpent do not redraw the bubble by
        // themselves.
        bubble.invalidate();
    }
    public int currentTopicIndex(int questionIndex) {
        // currentTopic must be a key of topicOffsets; otherwise get returns null and unboxing it
        // throws.
        return topicOffsets.get(currentTopic) + questionIndex;
    }
    public int topicIndex(String subjectName, int questionIndex) {
        return topicOffsets.get(subjectName) + questionIndex;
    }
    public void updateAttemptCount() {
        if(currentTopic == null || currentTopic.length() == 0)
            return;
        List<NumberBubbleView> views = bubbles;
        int total = views.size(); int completed = 0;
        for(NumberBubbleView v: views) {
            completed += (v.getAttempted())? 1 : 0;
        }
        // The total covers every subject's bubbles, not only the current topic's.
        attemptedNoBox.setText("Attempt: " + completed + "/" + total);
        attemptedNoBox.invalidate();
    }
    protected void setTopic(String topicLabel) {
        currentTopic = topicLabel;
    }
}
