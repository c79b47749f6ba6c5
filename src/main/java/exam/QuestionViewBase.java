/*
 * Base for the quick-view navigator that lists question numbers as bubbles in a bottom sheet. The
 * constructor inflates the sheet layout and finds the attempted-count label and the item
 * container. Subclasses fill that container with views from createItem, sized by the row helpers,
 * and keep marks and counts current through the abstract callbacks that ExamHandler calls after
 * each answer or move. The sheet dialog is built on the first showSheet and reused.
 */
package exam;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.subscription.Question;
import app.util2.LayoutScaler;

import com.zenvotro.nicev.NiceRoundLabel;
import com.gallatec.qualera.R;

import java.util.Map;

public abstract class QuestionViewBase {
    protected ExamViewHost host;
    /**
     * Question count per subject key, as built by ExamHandler from the session's subject map.
     */
    protected Map<String, Integer> questionCounts;
    protected ViewGroup container;
    protected LinearLayout itemContainer;
    protected NiceRoundLabel attemptedNoBox;
    com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet = null;

    // configuration, sizes in dp
    protected static int attemptColor = Color.parseColor("#E1BEE7");
    /**
     * Spacing and item size are in dp and are multiplied by the screen density before use.
     */
    protected static int spacing = 2;
    protected static int itemSize = 56;


    public abstract void setCurrentQuestion(int questionNo);

    public abstract void markItem(
            String subject, int questionNo, Question question, boolean showAnswers);

    public abstract Pair<Integer, Integer> getCounts();

    public abstract void onSubjectChanged(String currentSubject, int noOfQuestions);

    public abstract void setItemState(
            String subject, int questionNo, Question answered, boolean showAnswers);

    public QuestionViewBase(ExamViewHost host, Map<String, Integer> questionCounts) {
        this.host = host;
        this.questionCounts = questionCounts;
        // The layout root is cast to LinearLayout, so it must be one.
        container = (LinearLayout) LayoutInflater.from(host.getContext())
                .inflate(R.layout.em_quick_view, null);
        attemptedNoBox = container.findViewById(R.id.attempted_no_box);
        itemContainer = container.findViewById(R.id.item_container);
    }

    protected NumberBubbleView createItem(int questionNo) {
        Context context = host.getContext();
        float density = LayoutScaler.getDensity();
        // Create item view
        int r = (int) (10 * density);
        NumberBubbleView view = new NumberBubbleView(context);
        view.setNumber(questionNo);
        view.setFocusColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorBlue));
        view.setAttemptColor(attemptColor);
        view.setUnattemptColor(androidx.core.content.ContextCompat.getColor(context, R.color.whiteSmoke));
        view.setRadius(r);
        view.setTextSize(15);
        view.setMarkTextSize(12);
        return view;
    }

    /**
     * Returns how many items fit across the screen: at density 2.0 a span is 112 + 4 = 116 px, so
     * a 1080 px screen holds 9.
     */
    protected int computeItemsPerRow() {
        float density = LayoutScaler.getDensity();
        int gap = (int) (spacing * density);
        int itemSpan = (int) (density * itemSize) + gap;
        int maxItems = LayoutScaler.getScreenWidth() / itemSpan;
        return maxItems;
    }

    /**
     * Stretches items to fill the row: at density 2.0 on a 1080 px screen, 1080 / 9 gives 120 px
     * per slot, and removing a 4 px gap on each side leaves 112.
     */
    protected int computeItemWidth() {
        float density = LayoutScaler.getDensity();
        int gap = (int) (spacing * density);
        int itemSpan = (int) (density * itemSize) + gap;
        int screenWidth = LayoutScaler.getScreenWidth();
        return screenWidth / (screenWidth / itemSpan) - gap * 2;
    }

    public void showSheet() {
        // Built once, so the container is set as content only on the first call.
        if (bottomSheet == null) {
            bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(host.getActivity());
            bottomSheet.setContentView(container);
            bottomSheet.setCancelable(true);
        }
        bottomSheet.show();
    }
}
