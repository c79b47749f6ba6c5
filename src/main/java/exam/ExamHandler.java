/*
 * Drives one exam screen. It inflates the layout, wires the tabs and the navigation, voice,
 * calculator and submit buttons, and keeps the question, option and explanation panels and a
 * quick-view navigator in step with the ExamSession, which it fetches from the host on every call.
 * The panels reach back into the handler through an ExamViewHost adapter, so answers and jumps end
 * up in onAnswered and onTabChanged. After construction, start() must be called to show the first
 * question and run the timer. Each tick advances the session and submits once time runs out, and
 * outside study mode a submit builds one cached ExamResult for the host and a result dialog.
 */
package exam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotro.nicev.BulbProgressBar;
import com.zenvotro.nicev.NiceTabView;
import com.zenvotro.nicev.RoundButton;
import com.gallatec.qualera.R;

import app.subscription.ExamResult;
import app.subscription.ExamSession;
import app.subscription.Question;
import app.subscription.QuestionSet;

import app.ui.DialogHelper;

import app.util2.BitmapUtils;
import app.util2.CalculatorLauncher;
import app.util2.IconCache;
import app.util2.MathSpeechConverter;
import app.util2.PathUtils;
import app.util2.RepeatingTask;
import app.util2.SpeechPlayer;
import app.util2.TimeFormatter;

import java.util.HashMap;
import java.util.Map;

public class ExamHandler {
  // bind display views
  protected RelativeLayout root = null;
  private ImageView calculatorButton;
  private NiceTabView subjectTabs;
  private TextView questionNoView;
  private RoundButton voiceButton;
  private RoundButton previousButton;
  private RoundButton nextButton;
  private RoundButton submitButton;
  private RoundButton quickViewButton;
  private BulbProgressBar timerView;
  // panels and other views
  public QuestionView questionView;
  public OptionPanel answerPanel;
  public ExplanationPanel explanationPanel;
  /**
   * Set in bindViews to a subject or question navigator; the quick-view click listener reads it at
   * click time.
   */
  private QuestionViewBase quickView;

  /**
   * Built once by ensureReport and reused by every later submit or result view.
   */
  private ExamResult report = null;

  protected boolean finished = false;
  private boolean voicePlaying = false;
  private RepeatingTask timer;
  private boolean visible = true;

  /**
   * Set only at the end of start(), so onAnswered ignores answers given while the screen is being
   * restored.
   */
  private boolean started = false;
  private ExamViewHost viewHost;
  public ExamHost host;

  /**
   * index is a position in getSubjectOrder, which is the order bindViews adds the tabs in.
   */
  private void onTabSelected(Integer index) {
    ExamSession session = host.getExam();
    String key = session.getSubjectOrder().get(index);
    selectSubject(key);
  }

  private void ensureReport() {
    ExamSession session = host.getExam();
    ExamSettings settings = host.getSettings();
    // Only the first call builds the report. EACH SUBJECT scope applies per-subject penalties,
    // OVERALL TEST SCORE applies overall marking, and any other scope keeps the raw result.
    if (report == null) {
      report = session.toResult();
      if (settings.isEachSubject()) {
        report.applyPenalty(settings.passPercent, settings.penalty);
      } else if (settings.isOverallScore()) {
        report.applyMarking(settings.passPercent, settings.penalty);
      }
    }
  }

  private void goNext() {
    ExamSession session = host.getExam();
    if (!nextButton.isEnabled()) return;
    String old = session.getCurrentSubject();
    session.nextQuestion();
    // When the move crosses into another subject, the tab and quick view are switched through
    // loadSubject; within a subject only the question is redrawn.
    if (!old.equalsIgnoreCase(session.getCurrentSubject())) {
      subjectTabs.setCurrentTabIndex(session.getCurrentSubject());
      loadSubject();
    } else {
      showQuestion();
    }
  }

  private void goPrevious() {
    ExamSession session = host.getExam();
    if (!previousButton.isEnabled()) return;
    String old = session.getCurrentSubject();
    session.previousQuestion();
    // Same subject check as goNext, for backward moves.
    if (!old.equalsIgnoreCase(session.getCurrentSubject())) {
      subjectTabs.setCurrentTabIndex(session.getCurrentSubject());
      loadSubject();
    } else {
      showQuestion();
    }
  }

  /**
   * Stops the timer if one exists, marks the handler finished and lets the host close the exam;
   * both logout paths end here.
   */
  private void finishExam() {
    if (timer != null)
      timer.stop();
    finished = true;
    host.onExamEnd();
  }

  private void toggleVoice() {
    //toggle the voice state
    voicePlaying ^= true;
    DialogHelper.tintButtonIcon(voiceButton, voicePlaying);
    if (voicePlaying) {
      String text = MathSpeechConverter.convertMathToSpeech(viewHost.getSession().getQuestionText());
      // When speech ends on its own, the flag and tint are reset, so the next press starts
      // speaking again.
      SpeechPlayer.getInstance().speak(text, new Runnable() {
        @Override
        public void run() {
          voicePlaying = false;
          DialogHelper.tintButtonIcon(voiceButton, voicePlaying);
        }
      });
    } else {
      SpeechPlayer.getInstance().stopSpeaking();
    }
  }

  public void setVisible(boolean value) {
    // Only the subject tabs follow this flag; other views keep their visibility.
    visible = value;
    int vis = value ? View.VISIBLE : View.GONE;
    subjectTabs.setVisibility(vis);
  }

  public RelativeLayout getRoot() {
    return root;
  }

  public ExamHandler(ExamHost host, LayoutInflater iFlater, ViewGroup container) {
    // host must be set before bindViews, which reads the session and settings through it; the root
    // is inflated unattached and handed out by getRoot.
    this.host = host;
    this.root = (RelativeLayout) iFlater.inflate(R.layout.em_main_handler, container, false);
    SpeechPlayer.getInstance();// initialize the shared speech player
    bindViews(root);
  }

  protected void bindViews(ViewGroup root) {
    // Adapter the panels use to reach the handler: answers go to onAnswered and jumps go to
    // onTabChanged, which always returns true.
    viewHost = new ExamViewHost() {
      @Override
      public Activity getActivity() {
        return host.getAppCompatActivity();
      }

      @Override
      public Context getContext() {
        return host.getAppCompatActivity();
      }

      @Override
      public ExamSession getSession() {
        return host.getExam();
      }

      @Override
      public void recordAnswer(String answer) {
        onAnswered(answer);
      }

      @Override
      public boolean canNavigate(String subjectKey, int questionNo) {
        return onTabChanged(subjectKey, questionNo);
      }
    };

    timerView = root.findViewById(R.id.timer_view);
    calculatorButton = root.findViewById(R.id.calculator);
    subjectTabs = root.findViewById(R.id.subject_tab);
    questionNoView = root.findViewById(R.id.question_no_view);
    voiceButton = root.findViewById(R.id.voice_btn);
    previousButton = root.findViewById(R.id.previous_button);
    nextButton = root.findViewById(R.id.next_button);
    submitButton = root.findViewById(R.id.submit_button);
    quickViewButton = root.findViewById(R.id.quick_view_button);
    ViewGroup container = root.findViewById(R.id.container);


    questionView = new QuestionView(viewHost);
    // Option rows are sized for the largest option count in the whole exam.
    answerPanel = new OptionPanel(viewHost, host.getExam().getMaxOptionCount());
    explanationPanel = new ExplanationPanel(viewHost);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    // Panels stack in this order: question, options, explanation.
    container.addView(questionView.getContainer(), params);
    container.addView(answerPanel.getContainer(), params);
    container.addView(explanationPanel.getPanel(), params);

    if (viewHost.getSession().isStudy()) {
      submitButton.setText("Show");
    }
    voiceButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleVoice();
      }
    });

    previousButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goPrevious();
      }
    });
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goNext();
      }
    });
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSubmitClicked();
      }
    });
    quickViewButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        quickView.showSheet();
      }
    });

    // compile content map and create tabs
    ExamSession session = host.getExam();
    Map<String, Integer> map = new HashMap<>();
    for (String subject : session.getSubjectOrder()) {
      subjectTabs.addTab(subject, null);
      map.put(subject, session.getSubjectMap().get(subject).size());
    }
    subjectTabs.tabChangeListener = this::onTabSelected;
    // Any scoring mode other than PER SUBJECT, compared ignoring case, gets a question navigator;
    // the ExamSettings default gets a subject navigator.
    quickView = !host.getSettings().scoringMode.equalsIgnoreCase(("PER SUBJECT")) ? new QuestionNavigator(viewHost, map) : new SubjectNavigator(viewHost, map);

    calculatorButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new CalculatorLauncher().launch(host.getAppCompatActivity());
      }
    });

    // Created here but started only by start(), and only outside study mode before the exam is
    // done.
    timer = new RepeatingTask(new Runnable() {
      @Override
      public void run() {
        onTimerTick();
      }
    },1000);
  }

  public void confirmLogout(boolean notReady) {
    ExamSession session = host.getExam();
    // Asks for confirmation only when the exam is unsubmitted and the caller says it is not ready;
    // otherwise the exam ends at once.
    if (!session.isSubmitted() && notReady) {
      AlertDialog.Builder builder = new AlertDialog.Builder(host.getAppCompatActivity());
      builder.setTitle("Log Out");
      builder.setMessage("You are about to log out. Do you want to go ahead?");
      builder.setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          finishExam();
        }
      });
      builder.setNegativeButton("Cancel", null);
      builder.show();
    } else {
      finishExam();
    }
  }

  public void onAnswered(String ans) {
    if (!started) return;
    ExamSession session = host.getExam();
    QuestionSet questions = session.getCurrentSubjectData();
    session.getCurrentSubjectData().getCurrent().setUserAnswer(ans);
    // Answers are revealed in the quick view only outside study mode and after the session is
    // marked passed.
    quickView.markItem(
            questions.subject,
            (questions.getCurrentIndex() + 1),
            questions.getCurrent(),
            !session.isStudy() && session.passed);
    // Once passed, the question is redrawn so the new answer shows with its solution.
    if (session.passed) {
      // update question and answer display
      displayQuestion(questions.getCurrent(), session.getProgressText(), !session.isDone(), session.passed);
    }
    // update quick view button
    Pair<Integer, Integer> counts = quickView.getCounts();
    quickViewButton.setText(counts.first+"/"+counts.second);
  }

  public void showQuestion() {
    ExamSession session = host.getExam();
    QuestionSet questions = session.getCurrentSubjectData();
    Question question = questions.getCurrent();
    // Each call counts as a view, so redraws after answering or after jumping within a subject
    // also raise the count.
    question.incrementViews();
    // set quick view button
    Pair<Integer, Integer> counts = quickView.getCounts();
    quickViewButton.setText(counts.first+"/"+counts.second);
    // update question and answer display
    displayQuestion(question, session.getProgressText(), !session.isDone(), session.passed);
    // update previous and next button
    previousButton.setVisibility(session.isAtFirstQuestion() ? View.INVISIBLE : View.VISIBLE);
    nextButton.setVisibility(session.isAtLastQuestion() ? View.INVISIBLE : View.VISIBLE);
    // set current item in quick view
    quickView.setCurrentQuestion(questions.getCurrentIndex() + 1);
    quickView.markItem(questions.subject, (questions.getCurrentIndex() + 1), question, !session.isStudy() && session.passed);
    // notify listeners
    host.onQuestionShown(question);
  }

  public void loadSubject() {
    QuestionSet questions = host.getExam().getCurrentSubjectData();
    // Tells the quick view which subject is now current and its 1-based question number before
    // drawing the question.
    quickView.onSubjectChanged(questions.subject, (questions.getCurrentIndex() + 1));
    showQuestion();
  }

  protected void doSubmit() {
    ExamSession session = host.getExam();
    if (session.isStudy()) {
      // In study mode submit only toggles passed, which shows or hides the answers; it never ends
      // the session.
      session.passed = !session.passed;
      showQuestion();
      updateSubmitButton();
    } else {
      // A session that is already done skips closeExam, so a repeat submit reuses the cached
      // report and shows the result again.
      if (!session.isDone()) closeExam();
      updateSubmitButton();
      ensureReport();
      // show report
      host.showResult(report);
      showResult();
    }
  }

  protected void onSubmitClicked() {
    ExamSession session = host.getExam();
    if (session.isStudy()) {
      doSubmit();
      return;
    }
    ExamSettings settings = host.getSettings();
    if (!session.isDone()) {
      if (settings.minTime > 0) {
        // minTime is a percentage of the total time. With minTime 50 and a total of 3600,
        // submission is blocked until 1800 has been used; at 1200 used, the message says 600
        // remain.
        int minTime = settings.minTime * session.getTotalTime() / 100;
        if (session.getUsedTime() < minTime) {
          String msg = String.format("You are not allowed to submit until you have spent %s. You will be allowed to submit %s from now.",
                  TimeFormatter.formatShortDuration(minTime), TimeFormatter.formatShortDuration(minTime - session.getUsedTime()));
          PathUtils.showMessage(host.getAppCompatActivity(), msg, "Submit");
          return;
        }
      }
    }
    // If results can already be shown, the dialog opens directly without confirmation; otherwise
    // the user must confirm before doSubmit ends the exam.
    if (session.canShowResults()) {
      showResult();
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(host.getAppCompatActivity());
      builder.setTitle("Submit");
      builder.setMessage("Do you really want to submit and end this exam?");
      builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          doSubmit();
        }
      });
      builder.setNegativeButton("Cancel", null);
      builder.show();
    }
  }

  protected void onTimerTick() {
    ExamSession session = host.getExam();
    // Checked before and after tick. A session restored with no time left submits without ticking,
    // and one that reaches zero on this tick submits at once.
    if (session.getRemainingTime() <= 0) {
      timer.stop();
      doSubmit();
      return;
    }
    session.tick();
    updateTimer();
    if (session.getRemainingTime() <= 0) {
      timer.stop();
      doSubmit();
    }
  }

  protected boolean onTabChanged(String key, int index) {
    ExamSession session = host.getExam();
    String previousKey = session.getCurrentSubject();
    // index arrives 1-based from the navigator and is passed to the session 0-based.
    session.jumpToSubject(key, index - 1);
    if (!previousKey.equalsIgnoreCase(session.getCurrentSubject())) {
      subjectTabs.setCurrentTabIndex(session.getCurrentSubject());
      loadSubject();
    } else {
      showQuestion();
    }
    return true;
  }

  protected void updateAllItems() {
    ExamSession session = host.getExam();
    for (String subject : session.getSubjectMap().keySet()) {
      // Questions are numbered from 1 within each subject to match the quick-view items.
      int qno = 0;
      for (Question answered : session.getSubjectMap().get(subject).getQuestions()) {
        qno += 1;
        quickView.setItemState(subject, qno, answered, !session.isStudy() && session.passed);
      }
    }
  }

  public void displayQuestion(Question question, String qNo, boolean isOpen, boolean revealSolution) {
    questionNoView.setText("Question " + qNo);
    questionView.loadHtml(question.questionText, qNo);
    answerPanel.bindQuestion(question, isOpen, revealSolution);
    // handle question explanation
    if (revealSolution && question.hasSolution()) {
      explanationPanel.show();
      explanationPanel.setExplanation(question.solution, question.getComment());
    } else {
      explanationPanel.hide();
      explanationPanel.setExplanation("", "");
    }
  }


  protected void updateSubmitButton() {
    ExamSession session = host.getExam();
    Bitmap icon = IconCache.getSubmitIcon();
    String text = "Submit";
    // Study mode shows Hide or Show depending on passed. A finished exam shows Result when results
    // are allowed; otherwise it keeps Submit but disables the button. An open exam shows Submit.
    if (session.isStudy()) {
      if (session.passed) {
        icon = IconCache.getHideIcon();
        text = "Hide";
      } else {
        icon = IconCache.getShowIcon();
        text = "Show";
      }
    } else if (session.isDone()) {
      if (session.canShowResults()) {
        icon = IconCache.getResultBarIcon();
        text = "Result";
      } else {
        submitButton.setEnabled(false);
      }
    }
    submitButton.setText(text);
    submitButton.setIcon(icon);
  }

  public void showResult() {
    ExamSession session = host.getExam();
    ExamSettings settings = host.getSettings();
    // Nothing is shown when results are not allowed.
    if (session.canShowResults()) {
      ensureReport();
      // Without a capture from the host, the dialog gets an empty page string; otherwise the
      // bitmap becomes a data URI.
      String paperData = host.captureBitmap() == null ? "" : BitmapUtils.toDataUri(host.captureBitmap(), true);
      ResultDialog dialog = new ResultDialog(report, paperData);
      dialog.show(host.getAppCompatActivity());
    }
  }

  public void start() {
    ExamSession session = host.getExam();
    // Remaining time that differs from the total means a resumed session, so all quick-view marks
    // are restored first.
    if (session.getRemainingTime() != session.getTotalTime()) {
      updateAllItems();
    }
    loadSubject();
    if (!session.isStudy() && !session.isDone()) {
      timer.start();
    }
    subjectTabs.selectTabByName(session.getCurrentSubject());
    // A session that is already done is submitted right away, before started is set.
    if (session.isDone()) {
      doSubmit();
    }
    started = true;
  }

  public void selectSubject(String key) {
    ExamSession session = host.getExam();
    boolean changed = !key.equalsIgnoreCase(session.getCurrentSubject());
    // The subject is always set, but the screen reloads only when the key differs ignoring case.
    session.setCurrentSubject(key);
    if (changed) loadSubject();
  }

  protected void closeExam() {
    // Ends the session and stops the timer, then redraws every quick-view item and the current
    // question in their finished state.
    host.getExam().finish();
    timer.stop();
    updateAllItems();
    showQuestion();
  }

  protected void updateTimer() {
    ExamSession session = host.getExam();
    if (!session.isStudy()) {
      // Multiplying by 1f avoids integer division: 900 remaining of 3600 gives a level of 0.25.
      timerView.setCompletionLevel(session.getRemainingTime() * 1f / session.getTotalTime());
      timerView.setText(TimeFormatter.formatClock(session.getRemainingTime()));
    }
  }
}
