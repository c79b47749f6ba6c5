/*
 * Drives the screen for one challenge round. When it becomes visible it picks the round from the
 * host's count and fills the subject and result panels. It then starts a one-second timer that
 * re-runs refreshView until the round has ended. The action button picks one of three paths by
 * round state: launch the timed exam after a server join, submit a saved result through
 * ResultCallback and SubmitCallback, or open the scoreboard. challengeData comes from onAttach and
 * roundState from loadRound, so clicks and refreshes assume the page was attached and shown first.
 * The Round from roundState.getResult() is shared state that the subject dialog, the exam listener
 * and both callbacks change and persist with Round.update.
 */
package app.challenge.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.quiz.ContentConfig;
import app.quiz.DataManager;
import app.quiz.ExamSession;
import app.quiz.TestReport;
import app.ui.DialogHelper;
import app.ui.ResultDialog;
import app.util2.LayoutScaler;
import app.util2.NetworkUtils;
import app.util2.PathUtils;
import app.util2.RepeatingTask;
import app.util2.SessionState;
import app.util2.TestDataSource;

import api.ApiCallback;
import api.ApiClient;
import api.ApiResponse;

import com.zenvotro.nicev.MultiChoiceDialog;
import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.WrappedInputBox;
import com.gallatec.qualera.ChallengeScoreboardActivity;
import com.gallatec.qualera.ExamActivity;
import com.gallatec.qualera.R;
import com.qualera.db.AppDB;
import com.qualera.db.Record;
import com.qualera.db.Round;
import com.qualera.db.UserProfile;

import java.util.List;

public class ChallengeRoundFragment extends Fragment {

    private TextView countDownView;
    private WrappedInputBox subjectContainer;
    private TextView subjectsView;
    private RoundButton editSubjectButton;
    private WrappedInputBox resultContainer;
    private TextView resultView;
    private RoundButton detailResultButton;
    private RoundButton correctionButton;
    private RoundButton actionButton;

    private RepeatingTask countdownTimer;
    /**
     * Supplied by the host activity in onAttach; competitions, subjects and subjectCount are all
     * read from it.
     */
    private MockExamConfig  challengeData;

    /**
     * Round number taken from the host's count and treated as 1-based; it is package-visible
     * because ResultCallback reads it when submitting a score.
     */
    int round;
    private Competition roundState;
    /**
     * At most one progress dialog is tracked at a time; showProgress replaces or dismisses it.
     */
    private AlertDialog progressDialog = null;


    /**
     * Branch order matters: an ongoing round with no recorded attempt launches the exam; otherwise
     * a round that has not ended, with an attempt that is not locked, is submitted; every other
     * case goes to openScoreboard, which itself refuses until the round has ended.
     */
    private void onActionClicked(){
        Round progress = currentProgress();
        if (roundState.isOngoing() && !progress.hasMultipleAttempts()){
            startCompetition();
        } else if (!roundState.hasEnded() && progress.hasMultipleAttempts() && !progress.locked){
            // The dialog shown here is dismissed by checkResult's early returns or by
            // ResultCallback and SubmitCallback when the lookup or the submission finishes.
            showProgress(true);
            // Passing false lets both the offline message and the server's final reply reach the
            // user.
            checkResult(false);
        } else {
            openScoreboard();
        }
    }


    private void showDetailedResult(){
        // The saved record is looked up by the result's startTime, which the exam listener sets to
        // the session id.
        Record.loadById(roundState.getResult().startTime, new AppDB.Callback() {
            @Override
            public void onResult(Object data) {
                // A null lookup means no record was saved for that session.
                if (data == null){
                    PathUtils.showMessageDialog(getContext(), "Result not found", "Result");
                } else {
                    Record record = (Record) data;
                    new ResultDialog(getContext(), record).showResultDialog(null);
                }
            }
        });
    }


    private void editSubjects(){
        final Round progress = roundState.getResult();
        // graded is set when the exam is launched, so the subject choice is frozen from then on.
        if (progress.graded) return;
        MultiChoiceDialog dialog = new MultiChoiceDialog(getContext(), "Subject Combination",
                challengeData.subjects, new MultiChoiceDialog.SelectionListener() {
            @Override
            public void onSelected(List<String> selection) {
                // The selection replaces the stored answers, the panel is redrawn, and the change
                // is saved with no completion callback.
                progress.setAnswers(selection);
                updateSubjectView();
                Round.update(progress, null);
            }

            @Override
            public void cancel() {

            }
        });
        dialog.setItemLabel("subjects");

        // The dialog opens with the current choice ticked, comSubjects preselected, and requires
        // exactly subjectCount items.
        dialog.setSelected(progress.getAnswerList());
        dialog.setPreselected(challengeData.comSubjects);
        dialog.setExactCount(challengeData.subjectCount);
        dialog.show();
    }

    private Round currentProgress(){
        return roundState.getResult();
    }

    /**
     * Replays the round's questions in Study mode for the chosen subjects. It runs only after the
     * round has ended and only if canViewScoreboard allows it; its listener ignores progress, so
     * nothing is written back.
     */
    private void viewCorrection(){
        UserProfile profile = UserProfile.getInstance();
        Round progress = roundState.getResult();
        if (!roundState.hasEnded()) return;

        if (!roundState.canViewScoreboard()){
            PathUtils.showMessageDialog(getContext(), "You cannot view correction because you did not compete in this round.", "Correction");
            return;
        }

        showProgress(true);

        ExamSession.SessionListener listener = new ExamSession.SessionListener() {
            @Override
            public void onProgress(TestReport testReport, long sessionId) {

            }
        };

        // The quiz is stored in the static SessionState.secondController before ExamActivity is
        // started.
        SessionState.secondController = DataManager
                .getMasterData().getFirstSubject().objectiveSection.createQuiz(
                        roundState.getQuestionsFor(progress.getAnswerList()),
                        profile.name, roundState.getSecondsLeft(),
                        listener, ContentConfig.ExamMode.Study);
        SessionState.clearCache();
        Intent intent = new Intent(getContext(), ExamActivity.class);
        getContext().startActivity(intent);
        showProgress(false);
    }

    /**
     * Called when the page is hidden. Clearing resultView matters because updateResultView only
     * writes the score while the text is empty, so the next loadRound shows a fresh value.
     */
    private void resetView(){
        resultView.setText("");
        countdownTimer.stop();
    }

    private void loadRound(){
        // The host must implement TestDataSource; a count of 1 selects competitions.get(0).
        round  = ((TestDataSource) getContext()).getCount();
        roundState = challengeData.competitions.get(round-1);

        updateSubjectView();
        refreshView();

        subjectContainer.resetLayout();
        resultContainer.resetLayout();
        // The timer restarts on every showing; refreshView stops it again once the round has
        // ended.
        countdownTimer.start();
    }

    /**
     * Subject completeness and connectivity are checked before the server join; the exam is built
     * and launched only after a successful join.
     */
    private void startCompetition(){
        UserProfile profile = UserProfile.getInstance();
        final Round progress = roundState.getResult();
        if (!progress.allAnswered()){
            PathUtils.showMessageDialog(getContext(), "Your subject combination is incomplete.",
                    "Subject Combination");
            return;
        }

        if (!NetworkUtils.isOnline()){
            PathUtils.showMessageDialog(getContext(), "No access to the internet.", "Compete Now");
            return;
        }

        showProgress(true);

        ApiClient client = new ApiClient();
        // joinRound sends the round number and the chosen subjects; on failure the progress dialog
        // is dismissed and the server's message is shown.
        client.joinRound(round, progress.getAnswerList(), new ApiCallback() {
            @Override
            public void onResponse(ApiResponse resp) {
                if (!resp.isSuccess()){
                    showProgress(false);
                    PathUtils.showMessageDialog(getContext(), resp.getMessage(), "Compete Now");
                    return;
                }

                // When the exam reports, it saves the score, the possible total, the time spent, a
                // seconds-since-epoch timestamp in attempts, and the session id in startTime. It
                // then submits quietly through checkResult(true), whose attempts > 0 check the
                // timestamp satisfies.
                ExamSession.SessionListener listener = new ExamSession.SessionListener() {
                    @Override
                    public void onProgress(TestReport testReport, long sessionId) {
                        Round progress = roundState.getResult();
                        progress.score= testReport.totalScore;
                        progress.totalScore = testReport.totalPossible;
                        progress.timeSpent = (int) testReport.timeSpent;
                        progress.attempts = System.currentTimeMillis() / 1000;
                        progress.startTime = sessionId;
                        Round.update(progress, null);
                        updateResultView();
                        checkResult(true);
                    }
                };

                // Mock mode is used, with the seconds left in the round as the time limit.
                SessionState.secondController = DataManager
                        .getMasterData().getFirstSubject().objectiveSection.createQuiz(
                                roundState.getQuestionsFor(progress.getAnswerList()),
                                profile.name,
                                roundState.getSecondsLeft(),
                                listener,
                                ContentConfig.ExamMode.Mock);

                SessionState.clearCache();
                Intent intent = new Intent(getContext(), ExamActivity.class);
                getContext().startActivity(intent);
                // graded is set right after the launch; this hides the edit button and makes
                // editSubjects return early.
                progress.graded = true;
                Round.update(progress, null);
                updateSubjectView();
                showProgress(false);
            }
        });
    }


    /**
     * Submits a finished attempt unless none is recorded (attempts <= 0) or the server already
     * accepted it (locked); each early return dismisses the progress dialog. A true showRetry
     * hides the offline message and is passed on as ResultCallback's silent flag, which also hides
     * the server's final reply.
     */
    private void checkResult(final boolean showRetry ){
        final  Round progress = roundState.getResult();
        if (progress.attempts <= 0 || progress.locked){
            showProgress(false);
            return;
        }

        if (!NetworkUtils.isOnline()){
            showProgress(false);
            if (!showRetry){
                PathUtils.showMessageDialog(getContext(), "No access to the internet.", "Result");
            }
            return;
        }

        Record.loadById(progress.startTime, new ResultCallback(ChallengeRoundFragment.this, progress, showRetry));
    }

    /* Populating the view */

    final void showProgress(boolean show){
        // Showing first dismisses any dialog still held, so only one stays open; hiding twice does
        // nothing because the field is cleared.
        if (show){
            if (progressDialog != null) progressDialog.dismiss();
            progressDialog = DialogHelper.createProgressDialog(getContext());
        } else {
            if (progressDialog == null) return;
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void updateActionButton(){
        Round progress = currentProgress();
        actionButton.setText(roundState.getActionText());
        // The action button is hidden while the round is pending and otherwise labelled by the
        // round state.
        actionButton.setVisibility(roundState.isPending() ? View.GONE : View.VISIBLE);
    }

    /**
     * Editing is offered only when subjects are missing, no attempt is recorded, the result is not
     * graded and the round has not ended.
     */
    private void updateEditButton(){
        Round progress = currentProgress();
        boolean canEdit = (challengeData.hasMissingSubjects() && !progress.hasMultipleAttempts()
                && !progress.graded && !roundState.isEnded());
        editSubjectButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
    }



    /**
     * The result panel appears once an attempt is recorded or the round has ended. The score text
     * is written only while empty, so timer ticks do not rewrite it, and the panel is invalidated
     * only on that first fill.
     */
    private void updateResultView(){
        Round progress = currentProgress();
        boolean wasEmpty = false;
        if (progress.hasMultipleAttempts() || roundState.hasEnded()){
            resultContainer.setVisibility(View.VISIBLE);
            if (resultView.getText().length() == 0){
                wasEmpty = true;
                resultView.setText(progress.formatScore());
            }
        } else {
            resultContainer.setVisibility(View.GONE);
        }
        detailResultButton.setVisibility(progress.hasMultipleAttempts() ? View.VISIBLE : View.GONE);

        correctionButton.setVisibility(roundState.canViewScoreboard() ? View.VISIBLE : View.GONE);

        if (wasEmpty){
            resultContainer.invalidate();
        }
    }

    private void updateSubjectView(){
        Round progress = currentProgress();

        // Height in dp is 20 per subject plus 100, scaled to pixels; for example, 4 subjects give
        // 180 dp, which is 360 px at density 2.0.
        float height = (challengeData.subjectCount * 20) + 100;
        height = height * LayoutScaler.getDensity();

        ViewGroup.LayoutParams layoutParams = subjectContainer.getLayoutParams();
        layoutParams.height = (int) height;
        subjectContainer.setLayoutParams(layoutParams);

        subjectsView.setText(progress.formatAnswers());


        boolean canEdit = (challengeData.hasMissingSubjects() && !progress.hasMultipleAttempts()
                && !progress.graded && !roundState.isEnded());
        editSubjectButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on every timer tick. Once the round has ended the timer stops, so an ended round
     * refreshes once per loadRound.
     */
    private void refreshView(){
        updateEditButton();
        countDownView.setText(roundState.getTimeStatus());
        updateActionButton();
        updateResultView();


        if (roundState.hasEnded()){
            countdownTimer.stop();
        }
    }

    /**
     * Before the end, the round's own scoreboard message is shown; after it, the scoreboard
     * activity receives the round number as the "round" extra.
     */
    private void openScoreboard(){
        if (!roundState.hasEnded()){
            PathUtils.showMessageDialog(getContext(), roundState.getScoreboardMessage(), "Scoreboard");
            return;
        }

        Intent intent = new Intent(getContext(), ChallengeScoreboardActivity.class);
        intent.putExtra("round", round);
        startActivity(intent);
    }


    /**
     * Binds the views, sets colours and titles, and wires the four buttons. The timer is created
     * with a 1000 ms period but not started; loadRound starts it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_challenge_round, container, false);
        countDownView = view.findViewById(R.id.count_down_view);
        subjectContainer = view.findViewById(R.id.subject_container);
        subjectsView = view.findViewById(R.id.subjects_view);
        editSubjectButton =view.findViewById(R.id.edit_subject_btn);
        resultContainer = view.findViewById(R.id.result_container);
        resultView = view.findViewById(R.id.result_view);
        detailResultButton = view.findViewById(R.id.detail_result_btn);
        correctionButton = view.findViewById(R.id.correction_btn);
        actionButton = view.findViewById(R.id.action_button);

        int blueColor = view.getContext().getResources().getColor(R.color.colorSecondary);


        subjectContainer.setAddFeedback(false);
        resultContainer.setAddFeedback(false);
        detailResultButton.setFillColor(blueColor);
        correctionButton.setFillColor(blueColor);
        editSubjectButton.setFillColor(blueColor);

        actionButton.setFillColor(view.getContext().getResources().getColor(R.color.colorPrimary));

        subjectContainer.setText("Subject Combination");
        resultContainer.setText("Result");

        editSubjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editSubjects();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionClicked();
            }
        });

        detailResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDetailedResult();
            }
        });

        correctionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewCorrection();
            }
        });

        countdownTimer = new RepeatingTask(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        }, 1000);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the ticks so refreshView no longer touches views that have been released.
        if (countdownTimer != null) countdownTimer.stop();
        super.onDestroyView();
    }

    /**
     * Used as the page-visibility signal. It returns early before attach, because loadRound casts
     * the context to TestDataSource.
     */
    @Override
    public void setUserVisibleHint(boolean visible){
        super.setUserVisibleHint(visible);
        if (getContext() == null) return;
        if (visible){
            loadRound();
        } else {
            resetView();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // The host context must implement TestDataSource, or this cast throws ClassCastException.
        challengeData = ((TestDataSource) context).getData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
