package exam;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.ui.DialogHelper;
import app.util2.LayoutScaler;

/**
 * Quick view for "PER SUBJECT" scoring: only the current subject's bubbles, numbered from 1, with
 * attempts counted for that subject alone.
 */
public class SubjectNavigator extends QuestionNavigator {

    public SubjectNavigator(ExamViewHost host, Map<String, Integer> questionCounts) {
        super(host, questionCounts);
    }

    /**
     * The bubbles of all subjects sit in one list. topicOffsets gives where currentTopic starts;
     * for example, offset 40 with count 50 selects bubbles 40 to 89. currentTopic must be in both
     * maps, or unboxing null throws.
     */
    private List<NumberBubbleView> subjectBubbles() {
        int offset = topicOffsets.get(currentTopic);
        return bubbles.subList(offset, offset + questionCounts.get(currentTopic));
    }

    @Override
    public void onSubjectChanged(String subjectName, int questionIndex) {
        // The base handling runs before currentTopic is read below.
        super.onSubjectChanged(subjectName, questionIndex);
        itemContainer.removeAllViews();
        List<View> items = new ArrayList<>();
        for (NumberBubbleView bubble : subjectBubbles()) {
            // A view can have only one parent, so each bubble is detached from wherever it was
            // placed before.
            if (bubble.getParent() != null) ((ViewGroup) bubble.getParent()).removeView(bubble);
            // Bubbles are numbered from 1 within the subject, not by their place in the whole
            // exam.
            bubble.setNumber(items.size() + 1);
            items.add(bubble);
        }
        int spacing = (int) (QuestionViewBase.spacing * LayoutScaler.getDensity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(spacing, spacing, spacing, spacing);
        // Each bubble gets 1/itemsPerRow of a row's width.
        DialogHelper.distributeViews(itemContainer, items, 1.0f / computeItemsPerRow(), params, computeItemWidth(), spacing);
        updateAttemptCount();
    }

    @Override
    public Pair<Integer, Integer> getCounts() {
        // Without a current subject, the base class's whole-exam counts apply.
        if (currentTopic == null || currentTopic.length() == 0) return super.getCounts();
        int attemptCount = 0;
        for (NumberBubbleView v : subjectBubbles()) {
            if (v.getAttempted()) attemptCount++;
        }
        return new Pair<>(attemptCount, subjectBubbles().size());
    }

    @Override
    public void updateAttemptCount() {
        // Nothing is shown until a subject is chosen.
        if (currentTopic == null || currentTopic.length() == 0) return;
        Pair<Integer, Integer> counts = getCounts();
        attemptedNoBox.setText("Attempt: " + counts.first + "/" + counts.second);
        attemptedNoBox.invalidate();
    }
}
