/*
 * Runs an exam page inside a lecture and adds an optional tutor chat to it. onAttach takes the
 * LectureHost, bind supplies the ExamSession and ExamSettings, and onCreateView builds an
 * ExamHandler whose root view holds the exam and, when the current entry enables it, a chat
 * button. Tapping the button builds a help or review prompt for the current question and loads
 * that topic's saved chat history through the host's LectureController. When the exam reports a
 * result, the fragment syncs it, may schedule a high-score notification, marks progress and
 * uploads the lecture data.
 */
package app.tutor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.notification.NotificationCategory;
import app.notification.ScheduledNotification;
import app.subscription.ExamResult;
import app.subscription.ExamSession;
import app.subscription.LectureEntry;
import app.subscription.Question;
import app.util2.BitmapUtils;
import app.util2.TimeFormatter;

import com.zenvotro.nicev.ChatButton;
import com.gallatec.qualera.R;
import com.qualera.cqu.LectureTestAttribute;

import exam.ExamHandler;
import exam.ExamHost;
import exam.ExamSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassroomTutorFragment extends Fragment implements ExamHost {

    public static String tag = "test";

    // Host reference ------------------------------------------------------------------
    LectureHost host;
    /**
     * Created in onCreateView; updateMode uses it, so updateMode must not run before the view
     * exists.
     */
    ExamHandler pageView;
    /**
     * Stays null when the current entry has chat disabled, and askTutor returns early in that
     * case.
     */
    TutorPanel chatController;
    ChatButton chatButton;

    /**
     * Study-mode or non-objective tests count as complete as soon as this runs, because host
     * progress is set to 100. The freeze flag goes to the exam handler either way, and
     * onDestroyView passes false.
     */
    public void updateMode(boolean freeze) {
        LectureTestAttribute attr = host.getLectureController().getChapter().getCurrent().testAttribute;
        if (attr.IsStudyMode() || !attr.IsObjective)
        {
            host.setLectureProgress(100);
        }
        pageView.confirmLogout(freeze);
    }

    @Override
    public AppCompatActivity getAppCompatActivity() {
        return (AppCompatActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        pageView = new ExamHandler(this, inflater, container);
        pageView.setVisible(false);

        setupChatButton();

        // Start the test after a short delay
        Handler handler = new Handler(getActivity().getMainLooper());
        // Posting to the main looper means start runs only after onCreateView has returned the
        // root, 200 ms later, when the chat button has already been added.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageView.start();
            }
        }, 200); // 200ms delay before starting the test

        return pageView.getRoot();
    }

    private void setupChatButton() {
        // Without EnableChatBot on the current entry, no button or panel is made, and chatButton
        // and chatController stay null.
        if(!host.getLectureController().getChapter().getCurrent().testAttribute.EnableChatBot) return;

        chatButton = new ChatButton(requireContext());
        chatButton.setIcon(BitmapUtils.loadResourceBitmap(requireContext(), R.drawable.tutur_bot));
        chatButton.setFocusColor(Color.WHITE);
        chatButton.setTypeface(null, Typeface.BOLD);
        chatButton.setUnfocusColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark));
        chatButton.setText("Tutor");

        // size1 is both the width and the height of the square button, and size2 is its right and
        // bottom margin.
        int size1 = requireContext().getResources().getDimensionPixelSize(R.dimen.chat_button_size);
        int size2 = requireContext().getResources().getDimensionPixelSize(R.dimen.small_padding);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size1, size1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1); // Placement at the right
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1); // Placement at the bottom
        layoutParams.setMargins(0, 0, size2, size2); // Margins from the right and bottom edges

        pageView.getRoot().addView(chatButton, layoutParams);
        ClassroomTutorFragment fragment = this; // Reference to the outer fragment

        // The list callback saves the panel's list as topics under the current topic key, and the
        // Runnable calls flush for that same key. The key is recomputed on each call, so it
        // follows the question shown at that moment.
        chatController = new TutorPanel(getActivity(), list -> {
            fragment.onSuggestions(list);
        }, new Runnable() {
            @Override
            public void run() {
                session().flush(currentTopic(), null);
            }
        });

        chatButton.setOnClickListener(view -> {
            fragment.onChatClick(view);
        });
    }

    /**
     * Chat data is keyed by question. The current question id is lowercased before makeKey, so ids
     * that differ only in case share one key. This reads getExam, so bind must have run.
     */
    private String currentTopic(){
        String name = getExam().getCurrentSubjectData().getCurrent().id.toLowerCase();
        return session().makeKey(name);
    }

    private void askTutor() {
        if(chatController == null) return;
        chatController.show(getActivity());

        String defaultKey = currentTopic();

        // When the panel already holds this question's thread, showing it is enough, and the
        // prompt and history are not reset.
        if(defaultKey.equals(chatController.getThreadId())) return;

        Question q = material.getCurrentSubjectData().getCurrent();
        LectureEntry t = host.getGameSession().learnSection.getCurrentEntry();
        ExamSession session = this.getExam();
        // Precedence groups this as (pass mode and not yet passed) or (not submitted and not
        // done). For example, a submitted, finished, passed pass-mode exam gives false and gets
        // the review prompt, while an unsubmitted exam gives true and gets the help prompt.
        String prompt = session.isPassMode() && !session.isPassed() || !getExam().isSubmitted() && !getExam().isDone() ?
                PromptBuilder.buildQuizHelpPrompt(t, q, session().getUserKey()) :
                PromptBuilder.buildQuizReviewPrompt(t, q, session().getUserKey());

        chatController.resetChat(prompt);

        ClassroomTutorFragment fragment = this; // Reference to the outer fragment

        // History is loaded for the current key, and the reply is shown under the key captured
        // before the call.
        session().loadTopics(list -> {
            fragment.onReply(defaultKey, list);
        }, currentTopic());
    }

    private void onChatClick(View view) {
        askTutor();
    }

    private void onSuggestions(List values){
        session().saveTopics(values, currentTopic(), null);
    }

    private void onReply(String key, List entries){
        chatController.loadHistory(entries,key);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LectureHost) {
            host = (LectureHost)context;
        } else {
            // Attaching to any activity that is not a LectureHost fails at once.
            throw new ClassCastException(context.toString() + " must implement the appropriate interface");
        }
    }

    ExamSession material = null;
    ExamSettings callback = null;

    @Override
    public void onDestroyView() {
        updateMode(false);
        super.onDestroyView();
    }

    public LectureController session() {
        return host.getLectureController();
    }

    @Override
    public ExamSession getExam() {
        return material;
    }

    /**
     * values comes from loadSyncState: index 0 is the show-dialog flag and index 1 is the passed
     * flag.
     */
    private void handleResult(ExamResult result, Boolean[] values) {
        Boolean showResultDialog = values[0];
        Boolean passed = values[1];

        ExamSession exam = material;

        // A high score is announced when the sync reports passed and the exam is either not in
        // pass mode or has been passed.
        if(((exam.isPassMode() && exam.isPassed()) || !exam.isPassMode()) && passed) {
            String chapter = session().getChapter().getCurrent().getLastSegment();
            // Format arguments: %1$s is the user key, %2$s is the integer score (used twice), %3$s
            // is the current entry's last segment, and %4$s is the total time as a short duration.
            String content = String.format(
                "\uD83D\uDE80 Whoa, Nailed it %1$s! \uD83C\uDF1F\n\n" +
                        "Guess what? You're now the proud owner of a shiny new high score " +
                        "(%2$s) in %3$s! \uD83D\uDCDA Your score of %2$s is absolutely dazzling, and you " +
                        "did it all in %4$s! \uD83D\uDD52 High-five to you!\n\n" +
                        "Keep riding this wave of awesomeness and let the good times of learning roll! \uD83C\uDF89\uD83C\uDF88",
                    session().getUserKey(),
                    result.getScoreInt(),
                    chapter,
                    TimeFormatter.formatShortDuration(result.getTotalTime()));

            Map<String, String> contentMap = new HashMap<>();
            contentMap.put("ClassroomActivity", "Classroom");

            ScheduledNotification.schedule(
                    "Classroom",
                    content,
                    NotificationCategory.NEW_SCORE.toString(),
                    contentMap
            );

            session().markProgress(100);
        }

        // Study exams and non-objective tests are marked complete whether or not they passed.
        if(exam.isStudy() || !session().getChapter().getCurrent().testAttribute.IsObjective) {
            session().markProgress(100);
        }

        if (!passed) {
            showResultDialog.booleanValue();
        }

        // The upload runs on every synced result, passed or not.
        session().uploadLectureData(this.material, session().getChapter().getCurrent());
    }

    @Override
    public void showResult(ExamResult result) {
        // Study-mode exams skip syncing, notification and upload entirely.
        if (material.isStudy()) return;

        LectureController session = session();
        session.loadSyncState(result,null, values -> {
            handleResult(result, values);
        });
    }

    @Override
    public Bitmap captureBitmap() {
        return null;
    }

    @Override
    public void onQuestionShown(Question questionData) {

    }

    @Override
    public ExamSettings getSettings() {
        return callback;
    }

    @Override
    public void onExamEnd() {
        host.endExam();
    }

    /**
     * Until this is called, getExam and getSettings return null, and currentTopic, askTutor and
     * showResult would read a null exam.
     */
    public void bind(ExamSession material, ExamSettings callback) {
        this.material = material;
        this.callback = callback;
    }
}
