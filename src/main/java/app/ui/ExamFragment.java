/*
 * Shows one question of an exam section at a time, objective (selectable options) or theory (typed
 * answer), and keeps it in step with the shared session in SessionState.secondController.
 * onCreateView reads the index and section name from the arguments, then bindViews builds the
 * QuickViewGrid answer panel and draws the question through refreshQuestion. That method delegates
 * to refreshTextQuestion for theory sessions. Option views are kept in a per-index cache so they
 * can be reused. User input flows back through OptionSelectListener, saveTypedAnswer and
 * AnswerChangeListener into the session and the grid. toggleExplanation and toggleSpeech flip view
 * state on repeated calls.
 */
package app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.quiz.ContentConfig;
import app.quiz.ExamSession;
import app.quiz.Question;
import app.quiz.TheoryQuestion;
import app.quiz.QuestionSet;
import app.quiz.TheoryQuestionSet;
import app.quiz.QuizSession;
import app.quiz.TestSession;
import app.util2.ChoiceAdapter;
import app.util2.ListUtils;
import app.util2.PathUtils;
import app.util2.SessionState;

import com.gallatec.qualera.R;

import java.util.ArrayList;
import java.util.List;

public class ExamFragment extends Fragment {

    private LinearLayout userAnswerLayout;
    private TextView userAnswerTitle;
    private ImageButton questionSpeechBox;
    /**
     * Option views in display order; index n-1 holds option number n. persistOptions stores this
     * list in the SessionState cache under questionIndex.
     */
    private List<QuestionOptionView> options = new ArrayList<>();
    private QuickViewGrid answerPanel;
    private ImageButton explanationSpeechBox;
    /**
     * Position of this fragment's section in the session's subjectNames or keys arrays; it is also
     * the cache key for the option views.
     */
    public int questionIndex;
    private EditText userAnswerBox;
    private String examName;
    private LinearLayout explanationLayer;
    private WebView questionBox, explanationBox, remarkBox;
    private TextView questionTitle, attemptedNoBox, questionNo;
    public boolean ended = false;
    private ChoiceAdapter choiceAdapter;
    private LinearLayout optionLayout, quickViewLayout;
    /**
     * Number of options on the question shown last; views beyond this count are hidden, not
     * removed.
     */
    private int optionCount = 0;

    /**
     * Looks up the set for examName in whichever session matches the mode and hands it to the
     * grid, together with the finished flag. Objective mode passes a QuestionSet and theory mode a
     * TheoryQuestionSet.
     */
    private void createAnswerPanel() {
        ExamSession ctrl = SessionState.secondController;
        QuestionSet objectiveSet = ctrl.isObjective() ? ctrl.objectiveSession.getSet(examName) : null;
        TheoryQuestionSet theorySet = ctrl.isObjective() ? null : ctrl.theorySession.getSectionByKey(examName);

        answerPanel = new QuickViewGrid(
                examName,
                new AnswerChangeListener(),
                attemptedNoBox,
                quickViewLayout,
                ctrl.isObjective() ? objectiveSet : theorySet,
                ctrl.finished,
                ctrl.getOptions(examName)
        );
    }

    /**
     * Reuses the cached list for this index as the options field, then releases and empties it.
     * The next showOptions then finds no views to reuse and builds fresh ones in the current
     * optionLayout.
     */
    private void releaseOptions() {
        if(SessionState.hasCachedList(questionIndex)) {
            options = SessionState.getCachedList(questionIndex);
            for (QuestionOptionView o : options) {
                o.release();
            }
            options.clear();
        }
    }

    /**
     * Runs on every edit of the answer box; the grid item counts as attempted only while the text
     * is non-empty.
     */
    private void saveTypedAnswer(String answer) {
        if(SessionState.secondController.isObjective()) return;

        SessionState.secondController.theorySession.setUserAnswer(answer);
        answerPanel.setAttempted(-1, answer.length() > 0);
    }

    private void persistOptions() {
        SessionState.putCachedList(questionIndex, options);
    }

    /**
     * Reuses existing option views and creates only the missing ones. For example, with 4 cached
     * views and a 5-option question, views 1-4 get new text and a fifth is built. With a 3-option
     * question, views 1-3 are reused and view 4 is hidden.
     */
    private void showOptions(Question q) {
        String[] values = q.options;
        int cachedLength = options.size();
        int valueLength = values.length;
        optionCount = valueLength;
        OptionSelectListener listener = new OptionSelectListener();

        int count = 0;
        for(String val: values) {
            count++;
            if(count > cachedLength) {
                QuestionOptionView opt = new QuestionOptionView(optionLayout, count, val, listener, choiceAdapter);
                optionLayout.addView(opt.rootView);
                options.add(opt);
            }
            else {
                options.get(count-1).setOptionText(val);
            }
        }

        for(int i = valueLength; i < cachedLength; i++) {
            options.get(i).hide();
        }

        // getSelectedOption is 1-based, and 0 means nothing chosen, so option n lives at
        // options.get(n-1).
        if(q.getSelectedOption() > 0) {
            QuestionOptionView selected = options.get(q.getSelectedOption()-1);
            selected.select();

            if(SessionState.secondController.finished)
                selected.markResult(q.correct);
        }

        // After the exam ends, a wrong answer also highlights the right option; answerIndex must
        // be 1-based and within the shown options.
        if(SessionState.secondController.finished && !q.correct) {
            options.get(q.answerIndex-1).markResult(true);
        }
    }

    /**
     * A non-null tag on the button means it is currently speaking, so a second press stops speech
     * instead of starting it.
     */
    private void toggleSpeech(final ImageButton button, String text) {
        if (button.getTag() != null) {
            setSpeechActive(button, false);
            ListUtils.stopSpeaking();
            return;
        }

        try {
            ListUtils.speak(text, new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSpeechActive(button, true);
                        }
                    });
                }

                @Override
                public void onDone(String utteranceId) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSpeechActive(button, false);
                        }
                    });
                }

                @Override
                public void onError(String utteranceId) {
                    // Like the other two, this callback posts the button change to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSpeechActive(button, false);
                        }
                    });
                }
            });
        }
        catch (Exception e) {
        }
    }

    /**
     * The set's current index is 1-based and the grid's items are 0-based. For example, current
     * question 3 selects grid item 2.
     */
    private void markCurrentQuestion() {
        ExamSession ctrl = SessionState.secondController;
        int val = ctrl.isObjective() ? ctrl.objectiveSession.getSet(examName).getCurrentIndex()-1
                : ctrl.theorySession.getSectionByKey(examName).getCurrentIndex()-1;
        answerPanel.selectItem(val);
    }

    /**
     * The tag is the speaking flag that toggleSpeech tests: true together with an orange filter
     * while active, and null with no filter otherwise.
     */
    final void setSpeechActive(ImageButton button, boolean active) {
        int c = active ? Color.parseColor("#ff6600") : Color.TRANSPARENT;
        if(active) button.setColorFilter(c);
        else button.clearColorFilter();
        button.setTag(active ? true : null);
    }

    /**
     * The arguments are read back in onCreateView; "ended" is always stored as false here.
     */
    public static ExamFragment newInstance(int idx, String name) {
        Bundle args = new Bundle();
        args.putInt("index", idx);
        args.putString("name", name);
        args.putBoolean("ended", false);
        ExamFragment fragment = new ExamFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_exam, container, false);
        // The arguments must be read before bindViews, because createAnswerPanel uses examName and
        // releaseOptions uses questionIndex.
        questionIndex = getArguments().getInt("index");
        examName = getArguments().getString("name");
        ended = getArguments().getBoolean("ended");
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows a right/wrong mark on each grid item. Objective items use the question's correct flag
     * and theory items use isScored. The assignment inside the ternary keeps the chosen set for
     * the loop, and the grid needs at least total items.
     */
    public void markOptions() {
        QuestionSet objectiveSet = null;
        TheoryQuestionSet theorySet = null;

        ExamSession ctrl = SessionState.secondController;
        int total = ctrl.isObjective() ? (objectiveSet = ctrl.objectiveSession.getSet(examName)).getQuestionCount()
                : (theorySet = ctrl.theorySession.getSectionByKey(examName)).getQuestionCount();
        for(int i = 0; i < total; i++) {
            boolean val = ctrl.isObjective() ? objectiveSet.getQuestions()[i].correct : theorySet.getQuestions()[i].isScored();
            answerPanel.getItems().get(i).showMark(val);
        }

        refreshQuestion();
    }

    public void speakExplanation() {
        ExamSession ctrl = SessionState.secondController;
        // Outside study mode, the explanation can be spoken only after the exam has finished.
        if(!ctrl.finished && ctrl.examMode != ContentConfig.ExamMode.Study)
            return;

        try {
            String text = ctrl.getCurrentQuestionName();
            toggleSpeech(explanationSpeechBox, text);
        }
        catch (Exception ex) {
        }
    }

    public void setOptionsEnabled(boolean enabled) {
        for(QuestionOptionView o : options) {
            o.setAnswerable(enabled);
        }
    }

    public void speakQuestionText() {
        ExamSession ctrl = SessionState.secondController;
        try {
            // The text spoken is whatever getTimerState returns.
            String val = ctrl.getTimerState();
            toggleSpeech(questionSpeechBox, val);
        }
        catch (Exception e) {
        }
    }

    public void bindViews(View view) {
        questionBox = (WebView) view.findViewById(R.id.question_box);
        // Pinch zoom is enabled without on-screen zoom buttons; the same settings are applied to
        // the explanation box below.
        questionBox.getSettings().setBuiltInZoomControls(true);
        questionBox.getSettings().setDisplayZoomControls(false);

        explanationLayer = (LinearLayout) view.findViewById(R.id.explanation_layer);
        explanationBox = (WebView) view.findViewById(R.id.explanation_box);
        explanationBox.getSettings().setBuiltInZoomControls(true);
        explanationBox.getSettings().setDisplayZoomControls(false);

        explanationSpeechBox = (ImageButton) view.findViewById(R.id.explanation_speech_box);

        //<editor-fold desc="Question Header">
        questionTitle = (TextView) view.findViewById(R.id.question_title);
        questionNo = (TextView) view.findViewById(R.id.question_no);
        questionSpeechBox = (ImageButton) view.findViewById(R.id.question_speech_box);
        remarkBox = (WebView) view.findViewById(R.id.remark_box);
        attemptedNoBox = (TextView) view.findViewById(R.id.attempted_no_box);
        //</editor-fold>

        //<editor-fold desc="Question Options">
        choiceAdapter = new ChoiceAdapter();
        optionLayout = (LinearLayout) view.findViewById(R.id.option_layout);
        userAnswerTitle = (TextView) view.findViewById(R.id.user_answer_title);
        userAnswerBox = (EditText) view.findViewById(R.id.user_answer_box);
        userAnswerLayout = (LinearLayout) view.findViewById(R.id.user_answer_layout);
        // Theory questions hide the option list and show the typed-answer area instead.
        if(SessionState.secondController.isTheory()) {
            optionLayout.setVisibility(View.GONE);
            userAnswerLayout.setVisibility(View.VISIBLE);
            questionTitle.setText("");
        }
        quickViewLayout = (LinearLayout) view.findViewById(R.id.quick_view_layout);
        // Old option views are cleared from the layout before releaseOptions empties the cache.
        // This way the first refreshQuestion builds a new set of views attached to this layout.
        optionLayout.removeAllViews();
        createAnswerPanel();
        if(SessionState.secondController.isObjective()) {
            releaseOptions();
            userAnswerLayout.setVisibility(View.GONE);
        }
        // This runs before the TextWatcher is added, so the initial setText in refreshTextQuestion
        // does not trigger a save. Later refreshes do pass the loaded text back through
        // saveTypedAnswer.
        refreshQuestion();
        //</editor-fold>

        userAnswerBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saveTypedAnswer(userAnswerBox.getText().toString());
            }
        });

        questionSpeechBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakQuestionText();
            }
        });

        explanationSpeechBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakExplanation();
            }
        });
    }

    /**
     * Called by the grid when the user picks a question there. The session moves to that subject
     * and index, and the fragment is redrawn.
     */
    private class AnswerChangeListener implements QuickViewGrid.OnAttemptedChangeListener {

        @Override
        public void onAttemptedChanged(String subject, int index) {
            ExamSession ctrl = SessionState.secondController;
            ctrl.setAnswer(subject, index);
            refreshQuestion();
        }
    }

    public class OptionSelectListener implements QuestionOptionView.OnOptionSelectedListener {
        @Override
        public void onOptionSelected(QuestionOptionView o) {
            // o.index is the 1-based option number given to the view when it was created in
            // showOptions.
            SessionState.secondController.objectiveSession.recordAnswer(o.index);
            answerPanel.setAttempted(-1, true);
        }
    }

    /**
     * Redraws the current objective question and leaves its option views cached. Theory sessions
     * go to refreshTextQuestion instead.
     */
    public void refreshQuestion() {
        ExamSession ctrl = SessionState.secondController;
        if(ctrl.isTheory()) {
            refreshTextQuestion();
            return;
        }

        QuizSession session = ctrl.objectiveSession;
        try {
            // The previous/next arrows are hidden at the ends of the session; any failure while
            // setting them is ignored, so the question still draws.
            SessionState.leftView.setVisibility(session.isFirstQuestion() ? View.INVISIBLE : View.VISIBLE);
            SessionState.rightView.setVisibility(!session.isLastQuestion() ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception ex) {
        }

        // The set is chosen by this fragment's position, not by examName.
        QuestionSet set = session.getSet(session.subjectNames[questionIndex]);
        Question question = set.getCurrentQuestion();
        // Shows the position as "current/total", for example "3/20".
        questionNo.setText(String.format("%s/%s", set.getCurrentIndex(), set.getQuestionCount()));
        PathUtils.loadHtml(questionBox, question.questionText);
        showOptions(question);
        PathUtils.loadHtml(explanationBox, question.solution);
        set.recordAttempt(0);

        if (session.finished) {
            explanationLayer.setVisibility(View.VISIBLE);
            String summary = question.summarize();
            PathUtils.loadHtml(remarkBox, summary);
            remarkBox.setVisibility(View.VISIBLE);
            setOptionsEnabled(false);
        }

        // In study mode an explanation layer left visible is hidden again: toggleExplanation takes
        // its VISIBLE branch and collapses it. This also undoes the layer just shown for a
        // finished session.
        if(session.listener == ContentConfig.ExamMode.Study && explanationLayer.getVisibility() == View.VISIBLE)
            toggleExplanation();

        markCurrentQuestion();
        persistOptions();
    }

    /**
     * The theory counterpart of refreshQuestion. The answer box is editable only for gradable
     * questions and never after the exam ends.
     */
    public void refreshTextQuestion() {
        ExamSession ctrl = SessionState.secondController;
        TestSession session = ctrl.theorySession;
        try {
            SessionState.leftView.setVisibility(session.isAtFirst() ? View.INVISIBLE : View.VISIBLE);
            SessionState.rightView.setVisibility(!session.isAtLast() ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception ex) {
        }

        TheoryQuestionSet set = session.getSectionByKey(session.keys[questionIndex]);
        TheoryQuestion q = set.getCurrentQuestion();
        markCurrentQuestion();
        questionNo.setText(q.path);
        PathUtils.loadHtml(questionBox, q.questionText);
        userAnswerTitle.setText(q.getStatusMessage());
        userAnswerBox.setText(q.userAnswer);
        userAnswerBox.setEnabled(q.isGradable());
        PathUtils.loadHtml(explanationBox, q.solutionText);
        set.recordAttempt(0);

        if (ctrl.finished) {
            explanationLayer.setVisibility(View.VISIBLE);
            PathUtils.loadHtml(remarkBox, q.buildSummary());
            remarkBox.setVisibility(View.VISIBLE);
            userAnswerBox.setEnabled(false);
        }

        if(session.listener == ContentConfig.ExamMode.Study && explanationLayer.getVisibility() == View.VISIBLE)
            toggleExplanation();

        if(userAnswerBox.isEnabled()) userAnswerBox.requestFocus();
    }

    /**
     * Shows the explanation when the layer is GONE, and hides it in every other state. Showing it
     * marks the answers and disables input; hiding it restores input and clears the remark box.
     */
    public void toggleExplanation() {
        if (explanationLayer.getVisibility() == View.GONE) {
            SessionState.setRoundButtonIcon(getContext(), R.drawable.ic_hide, "Hide");
            explanationLayer.setVisibility(View.VISIBLE);
            if(SessionState.secondController.isObjective()) {
                Question question = SessionState.secondController.objectiveSession.getSet(examName).getCurrentQuestion();
                if(question.getSelectedOption() > 0) {
                    options.get(question.getSelectedOption()-1).markResult(question.correct);
                }

                if(!question.correct)
                    options.get(question.answerIndex-1).markResult(true);

                setOptionsEnabled(false);
                PathUtils.loadHtml(remarkBox, question.summarize());
            }
            else {
                userAnswerBox.setEnabled(false);
                TheoryQuestion q = SessionState.secondController.theorySession.getSectionByKey(examName).getCurrentQuestion();
                PathUtils.loadHtml(remarkBox, q.buildSummary());
            }

            remarkBox.setVisibility(View.VISIBLE);
        }
        else {
            SessionState.setRoundButtonIcon(getContext(), R.drawable.ic_show, "Show");
            explanationLayer.setVisibility(View.GONE);
            if(SessionState.secondController.isObjective())
                setOptionsEnabled(true);
            else
                userAnswerBox.setEnabled(SessionState.secondController.theorySession.getSectionByKey(examName).getCurrentQuestion().isGradable());
            remarkBox.setVisibility(View.GONE);
            PathUtils.loadHtml(remarkBox, "");
        }
    }
}
