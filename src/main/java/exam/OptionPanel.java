/*
 * Builds the answer area for a question. It holds a fixed pool of option rows created once, plus a
 * short and a long text field, all hidden until bindQuestion shows the one that fits the question
 * type. Option clicks and text edits both end in host.recordAnswer. An option answer is recorded
 * as its 1-based number, or "0" when left unchecked. bindQuestion sets suppressCallbacks while it
 * fills the fields, so its own setText calls do not record answers.
 */
package exam;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenvotro.nicev.WrappedInputBox;
import com.gallatec.qualera.R;
import com.qualera.em.OptionRadioView;

import app.subscription.Question;

import java.util.ArrayList;
import java.util.List;

public class OptionPanel {

    private ExamViewHost host;
    protected LinearLayout container;

    /**
     * Size of the option pool. bindQuestion calls options.get for each of a question's options, so
     * question.optionCount must not exceed this.
     */
    int optionCount;

    LinearLayout optionsContainer;
    WrappedInputBox shortAnswerBox, longAnswerBox;
    EditText shortAnswerField, longAnswerField;
    List<OptionItem> options;
    /**
     * True only while bindQuestion fills the fields; onAnswerChanged returns early while it is
     * set.
     */
    boolean suppressCallbacks = false;

    public OptionPanel(ExamViewHost host, int optionCount) {
        this.host = host; this.optionCount = optionCount;
        buildViews();
    }
    private void hideAnswerViews() {
        optionsContainer.setVisibility(View.GONE);
        shortAnswerBox.setVisibility(View.GONE);
        longAnswerBox.setVisibility(View.GONE);
    }
    /**
     * Radio currently recorded as the answer; it is unchecked when a different option is chosen.
     */
    OptionRadioView checkedOption = null;
    private void onOptionClicked(OptionRadioView option) {
        selectOption(option);
    }
    public LinearLayout getContainer() {
        return container;
    }
    protected void buildViews() {
        Context context = host.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout optionPanel = (LinearLayout) inflater.inflate(R.layout.em_option_view, null);
        this.container = optionPanel;

        shortAnswerBox = optionPanel.findViewById(R.id.short_answer_container);
        shortAnswerField = shortAnswerBox.findViewById(R.id.short_answer_box);
        shortAnswerBox.setAddFeedback(false);

        longAnswerBox = optionPanel.findViewById(R.id.long_answer_container);
        longAnswerField = longAnswerBox.findViewById(R.id.long_answer_box);
        longAnswerBox.setAddFeedback(false);

        optionsContainer = optionPanel.findViewById(R.id.options_container);
        options = new ArrayList<>();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < optionCount; i++) {
            // Each row gets a 1-based number, and its clicks are routed through onOptionClicked to
            // selectOption.
            OptionItem optionView = new OptionItem(host, i + 1, (item) -> this.onOptionClicked(item));
            optionsContainer.addView(optionView.getContainer(), params);
            options.add(optionView);
        }

        // A single watcher serves both fields and records the field's full text after every edit.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String answer = s.toString();
                onAnswerChanged(answer);
            }
        };

        // Every answer view starts hidden; bindQuestion reveals the one for the question type.
        hideAnswerViews();

        // setText in bindQuestion also fires these listeners, which is why suppressCallbacks
        // exists.
        shortAnswerField.addTextChangedListener(watcher);
        longAnswerField.addTextChangedListener(watcher);
    }
    protected void onAnswerChanged(String answer) {
        if(suppressCallbacks)
            return;
        host.recordAnswer(answer);
    }
    /**
     * Decides the answer from option.getChecked() as read at click time. For example, clicking
     * option 3 while option 1 is checked unchecks 1 and records "3". An option that reads
     * unchecked records "0".
     */
    protected void selectOption(OptionRadioView option) {
        // Update the visual state
        if (checkedOption != null && checkedOption != option) {
            checkedOption.setChecked(false);
            checkedOption.invalidate();
        }

        if(option.getChecked()) {
            host.recordAnswer("" + option.getOptionNumber());
            checkedOption = option;
        }
        else{
            host.recordAnswer("0");
        }
    }
    /**
     * setFeedback enables or disables the inputs. showAnswer reveals the correct option and the
     * user's mark.
     */
    public void bindQuestion(Question question, boolean setFeedback, boolean showAnswer) {

        suppressCallbacks = true;
        hideAnswerViews();

        // Checked in order: multiple choice wins, then single-answer or final mode use the short
        // field, then closeness mode uses the long field. Any other type leaves every answer view
        // hidden.
        if(question.isMultipleChoice()) {
            int optionCount = question.optionCount;
            optionsContainer.setVisibility(View.VISIBLE);

            for (int i = 0; i < optionCount; i++) {
                String optionText = question.options[i];
                OptionItem item = options.get(i);
                item.getContainer().setVisibility(View.VISIBLE);
                item.loadHtml(optionText);
                int optionNumber = i + 1;
                // The stored answer is compared to "1", "2", … ignoring case, so a user answer of
                // "2" checks the second row.
                boolean checked = ("" + optionNumber).equalsIgnoreCase(question.getUserAnswer());
                item.setChecked(checked);
                if(checked) checkedOption = item.getRadioView();

                // With showAnswer, the correct option is always marked as checked and correct,
                // whatever the user picked.
                if(showAnswer && ("" + optionNumber).equalsIgnoreCase(question.answer)){
                    // In this case, show the correct answer.
                    item.setAnswerState(true, true);
                }
                else {
                    // Other rows show a mark only when the user checked them and showAnswer is on.
                    // Their correctness flag comes from question.isScored().
                    item.setAnswerState(checked && showAnswer, question.isScored());
                }


                item.getRadioView().setEnabled(setFeedback);
            }
            // Pool rows beyond this question's option count are hidden, not removed, so they can
            // be reused.
            for (int i = optionCount; i < options.size(); i++) {
                options.get(i).getContainer().setVisibility(View.GONE);
            }
        }
        else if(question.isSingleAnswer() || question.isFinalMode()){
            shortAnswerBox.setVisibility(View.VISIBLE);
            shortAnswerField.setText(question.getUserAnswer());
            shortAnswerField.setEnabled(setFeedback);
        }
        else if(question.isClosenessMode()) {
            longAnswerBox.setVisibility(View.VISIBLE);
            longAnswerField.setText(question.getUserAnswer());
            longAnswerField.setEnabled(setFeedback);
        }
        // Cleared only after all fields are filled, so later user edits are recorded again.
        suppressCallbacks = false;
    }
}
