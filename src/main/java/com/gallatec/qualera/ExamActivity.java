/*
 * Runs a timed exam, practice or study session over the questions held by
 * SessionState.secondController, with one ExamFragment per ViewPager page. onCreate wires the
 * views and delays loadExamRecord and setupExam by 100 ms. Until that setup has run, a progress
 * bar shows and the navigation buttons are blocked. setupExam builds the pager and tabs and routes
 * the previous, next and submit buttons to handleNavClick. Outside Study mode it also starts a
 * countdown that calls submitExam when it reaches zero. submitExam finishes the session, stores
 * the result as SessionState.controller, saves it and compares it with the earlier best score
 * loaded by loadExamRecord.
 */
package com.gallatec.qualera;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenvotro.nicev.BulbProgressBar;
import com.zenvotro.nicev.RoundButton;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.qualera.db.AppDB;
import com.qualera.db.Record;
import com.qualera.db.SubjectScore;
import com.qualera.db.UserProfile;

import api.ApiClient;
import app.notification.ScheduledNotification;
import app.quiz.ContentConfig;
import app.quiz.ExamSession;
import app.quiz.TestReport;
import app.tutor.PromptBuilder;
import app.tutor.QuizLauncher;
import app.ui.DialogHelper;
import app.ui.ExamFragment;
import app.ui.ResultDialog;
import app.util2.AppConfig;
import app.util2.BitmapUtils;
import app.util2.CalculatorLauncher;
import app.util2.DictionaryView;
import app.util2.FeedbackDialogs;
import app.util2.ListUtils;
import app.util2.MathSpeechConverter;
import app.util2.RepeatingTask;
import app.util2.SessionState;
import app.util2.ViewPagerTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

    /**
     * State shared with the fragments and helpers goes through SessionState's static fields, which
     * onCreate fills with this screen's buttons; the session itself is
     * SessionState.secondController.
     */
    public class ExamActivity extends BaseActivity {


        Toolbar toolbar;


        /**
         * onCreate also publishes the three buttons through SessionState.leftView, rightView and
         * roundButton, and handleNavClick tells them apart with equals.
         */
        public View previousButton;
        public View nextButton;
        public RoundButton submitButton;
        private ViewPager viewPager;
        private TabLayout tabLayout;
        private ProgressBar progressBar;
        private BulbProgressBar timerView;

        /**
         * Fragments in pager order, so index i is the page for question i; setupPager replaces the
         * whole list.
         */
        public List<ExamFragment> questions = new ArrayList<>();
        /**
         * Index of the page last selected in the pager, kept in step with the session by
         * onPageSelected.
         */
        public int currentPosition = 0;
        /**
         * Stays null in Study mode and until setupExam runs, which is why onDestroy checks it.
         */
        private RepeatingTask countdownTimer = null;

        /**
         * Created on first dictionary use and then reused; onDestroy stops its speech and drops
         * it.
         */
        DictionaryView dictionaryHelper = null;
        /**
         * Best Exam Practice score stored before this attempt, set by loadExamRecord's callback
         * and compared against in submitExam.
         */
        private SubjectScore examRecord = null;

        private Menu optionsMenu = null;

        /**
         * Loads or creates the stored score for the "Exam Practice" subject under the key
         * "__ALL__"; examRecord is only set once the callback runs.
         */
        private void loadExamRecord() {
            SubjectScore.loadOrCreate("Exam Practice", "__ALL__", new AppDB.Callback() {
                @Override
                public void onResult(Object result) {
                    examRecord = (SubjectScore)result;
                }
            });
        }


        /**
         * Runs on the UI thread after onCreate's delay. The activation check and level are set
         * first, then the pager and tabs, then the button listeners, and only then, outside Study
         * mode, the countdown.
         */
        private void setupExam() {
            SessionState.unlocked = AppConfig.isActivated(ExamActivity.this);
            // Picks the not-activated cap from resources for objective or theory sessions; it is
            // computed whether or not the app is activated.
            SessionState.currentLevel = getResources().getInteger(SessionState.secondController.isObjective() ? R.integer.max_num_question_not_activated : R.integer.max_num_theory_question_not_activated);

            if (!SessionState.unlocked) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so the user must pick Continue, which only dismisses, or
                // Activate, which opens ProActActivity through openUpgrade.
                builder.setCancelable(false);
                builder.setTitle(R.string.not_activated_title);
                // The suffix follows the count: a level of 1 formats with no suffix, a level of 20
                // formats with "s".
                int theLevel = SessionState.currentLevel;
                String suffix = theLevel == 1 ? "" : "s";
                String message = String.format(getString(R.string.not_activated_message), String.valueOf(theLevel), suffix);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.continue_name, null);
                builder.setNegativeButton("Activate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openUpgrade();
                    }
                });
                builder.show();
            }

            viewPager.setPageTransformer(true, new ViewPagerTransformer());
            setupPager(viewPager);
            // Add Tabs
            tabLayout = findViewById(R.id.tabs);
            // Placed after setupPager so the tabs are built from the adapter's page titles.
            tabLayout.setupWithViewPager(viewPager);
            // Previous button
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleNavClick(v);
                }
            });
            // Next button
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleNavClick(v);
                }
            });
            // Submit button
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleNavClick(v);
                }
            });
            // Study mode has no time limit: onCreate hides the timer view and countdownTimer stays
            // null.
            if (SessionState.secondController.examMode == ContentConfig.ExamMode.Study) {
                return;
            }

            // Start Timer
            Runnable timerTask = new Runnable() {
                @Override
                public void run() {
                    if (SessionState.secondController.finished) {
                        countdownTimer.stop();
                        return;
                    }
                    SessionState.secondController.remainingTime--;
                    if (SessionState.secondController.remainingTime == 0) {
                        submitExam();
                    }
                    timerView.setText(ListUtils.formatTime(SessionState.secondController.remainingTime));
                    // Fraction of time left for the bulb fill, e.g. 900 of 1800 gives 0.5; the
                    // float cast keeps this from being integer division if both fields are
                    // integers.
                    timerView.setCompletionLevel((float)SessionState.secondController.remainingTime/SessionState.secondController.totalTime);
                    SessionState.secondController.finishWithWarning(getApplicationContext());

                }
            };
            // RepeatingTask runs timerTask with a period argument of 1000; it is stopped by the
            // tick itself, by submitExam and by onDestroy.
            countdownTimer = new RepeatingTask(timerTask, 1000);
            countdownTimer.start();

        }


        /**
         * Confirmation shared by the back button, the toolbar's navigation icon and the logout
         * menu item; only the positive button closes the activity.
         */
        private void showQuitDialog() {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ExamActivity.this);
            dialogBuilder.setMessage(R.string.sure_to_logout);
            dialogBuilder.setPositiveButton(R.string.quit_exam, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialogBuilder.setNegativeButton(R.string.cancel, null);
            dialogBuilder.show();
        }

        @Override
        public void onBackPressed() {
            showQuitDialog();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_exam);
            // This class's setupToolbar override ignores the title argument and leaves the toolbar
            // title empty.
            setupToolbar(SessionState.secondController.getSubjectName());
            // Load test views up
            viewPager = findViewById(R.id.viewpager);
            previousButton = findViewById(R.id.previousFabButton);
            submitButton = findViewById(R.id.submitButton);
            nextButton = findViewById(R.id.nextFabButton);
            progressBar = findViewById(R.id.progress_bar);
            submitButton.setFillColor(getResources().getColor(R.color.colorAccent));
            submitButton.setIconGravity(Gravity.LEFT);
            submitButton.setIconRelativeSize(0.6f);
            timerView = findViewById(R.id.timer_view);
            timerView.setBackColor(getResources().getColor(R.color.colorPrimary));
            timerView.setFillColor(getResources().getColor(R.color.colorPrimaryDark));
            timerView.setEdgeColor(getResources().getColor(R.color.whiteSmoke));
            // SessionState is reset and then given this screen's three buttons before setupExam
            // creates any fragment.
            SessionState.clearCache();
            SessionState.leftView = previousButton;
            SessionState.rightView = nextButton;
            SessionState.roundButton = submitButton;
            // Submit is the default label; Study mode replaces it with Show, because there
            // handleNavClick makes the button toggle explanations instead of submitting.
            SessionState.setRoundButtonIcon(this, R.drawable.ic_show_answer, "Submit");
            if (SessionState.secondController.examMode == ContentConfig.ExamMode.Study) {
                SessionState.setRoundButtonIcon(this, R.drawable.ic_show,"Show");
                timerView.setVisibility(View.GONE);
            }
            // Stays visible until the delayed setup finishes; handleNavClick ignores clicks while
            // it is visible.
            progressBar.setVisibility(View.VISIBLE);
            // Run the setup on the UI thread after a short delay
            final Timer t = new Timer();
            // A one-shot java.util.Timer delays setup by 100 ms. Its task runs on the timer's own
            // thread, so the work is posted with runOnUiThread, and the timer is cancelled
            // afterwards so its thread ends.
            t.schedule(new TimerTask() {
                public void run() {
                    ExamActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            loadExamRecord();
                            setupExam();
                            progressBar.setVisibility(View.GONE);
                            t.cancel();
                            t.purge();
                        }
                    });
                }
            }, 100);

        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.toolbar_menu_exam, menu);
            optionsMenu = menu;
            // The AI tutor item is shown with a white-tinted icon only in Practice and Study
            // modes, matching the checks in openAiTutor, and is hidden in every other mode.
            if (SessionState.secondController.examMode.equals(ContentConfig.ExamMode.Practice)||
                    SessionState.secondController.examMode.equals(ContentConfig.ExamMode.Study)) {
                MenuItem aiTutorMenu = menu.findItem(R.id.aitutorMenu);
                aiTutorMenu.setIcon(new BitmapDrawable(getResources(), BitmapUtils.tintResourceBitmap(this, R.drawable.tutur_bot, 0xffffffff)));


            } else {
                MenuItem aiTutorMenu = menu.findItem(R.id.aitutorMenu);
                aiTutorMenu.setVisible(false);

            }
            return super.onCreateOptionsMenu(menu);
        }

        @Override
        protected void onDestroy() {
            // countdownTimer is null in Study mode, or if the activity is destroyed before the
            // delayed setup runs.
            if (countdownTimer != null) {
                countdownTimer.stop();
            }
            if (dictionaryHelper != null) {
                dictionaryHelper.stopSpeech();
                dictionaryHelper = null;
            }
            super.onDestroy();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Handle item selection
            int id = item.getItemId();
            // Bookmarking logs the record that createRecord builds from the current session state.
            if (id == R.id.bookmarkMenu) { // add bookmark
                AppConfig.insertLog(this, SessionState.secondController.createRecord());
            } else if (id == R.id.logoutMenu) { // logout
                showQuitDialog();
            } else if (id == R.id.reportMenu) {  // Report
                ExamSession session = SessionState.secondController;
                // The report carries the session type in upper case plus the current question id,
                // topic name and subject.
                FeedbackDialogs.showErrorReportDialog(this, session.getSessionType().toUpperCase(), session.getCurrentQuestionId(), session.getCurrentTopicName(), session.getCurrentSubject());
            } else if (id == R.id.calculatorMenu) { // Calculator
                CalculatorLauncher.show(this);
            } else if (id == R.id.dictionaryMenu) { // Dictionary
                // The dictionary is locked during an unsubmitted non-Study session: it opens only
                // after submission or in Study mode, and otherwise an explanatory dialog is shown.
                if (SessionState.secondController.finished || SessionState.secondController.examMode.equals(ContentConfig.ExamMode.Study)) {
                    if (dictionaryHelper == null) {
                        dictionaryHelper = new DictionaryView(this, null);
                    }
                    // The current question id is what gets looked up as the word.
                    String word = SessionState.secondController.getCurrentQuestionId();
                    dictionaryHelper.onResult(word, "", false);
                    dictionaryHelper.showAsDialog();
                } else {
                    AlertDialog.Builder buildDialog = new AlertDialog.Builder(this);
                    buildDialog.setCancelable(true);
                    buildDialog.setTitle(R.string.subject_dictionary_name);
                    buildDialog.setMessage(R.string.dictionary_not_available);
                    buildDialog.setNegativeButton(R.string.close, null);
                    buildDialog.show();
                }
            } else if (id == R.id.aitutorMenu) { // AI Tutor
                openAiTutor();
            }
            // Every branch falls through to the superclass, whose return value is passed on.
            return super.onOptionsItemSelected(item);
        }
        /**
         * Returns silently in modes other than Practice and Study, and in Practice shows a notice
         * until submission, so the tutor is never reachable during an unsubmitted Practice
         * attempt.
         */
        private void openAiTutor() {
            if (!SessionState.secondController.examMode.equals(ContentConfig.ExamMode.Practice) &&
                    !SessionState.secondController.examMode.equals(ContentConfig.ExamMode.Study)) {
                return;
            }
            if (SessionState.secondController.examMode.equals(ContentConfig.ExamMode.Practice)&&!SessionState.secondController.finished) {
                DialogHelper.showMessageDialog(this, "AI Tutoring is not allowed until after submission.", "AI Tutor", "", null, "Got It");
                return;
            }
            String question;
            String answer;
            // Objective content is the question and its options, one per line; theory content is
            // the question as plain text.
            if (SessionState.secondController.isObjective()) {
                question = SessionState.secondController.objectiveSession.getCurrentSet().getCurrentQuestion().buildText("\n");
                answer = SessionState.secondController.objectiveSession.getCurrentAnswer();
            } else {
                question = MathSpeechConverter.stripHtml(SessionState.secondController.theorySession.getSection().getCurrentQuestion().questionText);
                answer = SessionState.secondController.theorySession.getSection().getCurrentQuestion().correctAnswer;
            }
            // The prompt combines the profile name, the question text and the section name, and
            // the section name also becomes the tutor session's topic.
            String firstName = UserProfile.getInstance().name;
            String prompt = PromptBuilder.buildQuestionHelpPrompt(firstName, question, SessionState.secondController.getCurrentSectionName());
            String topic = SessionState.secondController.getCurrentSectionName();
            QuizLauncher.startSession(this, topic, "Exam Practice", prompt);
        }


        @Override
        public void onPause() {
            // Stops any playback before the activity leaves the foreground; onPageSelected does
            // the same when the page changes.
            ListUtils.stopPlayback();
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * Shows the result held in SessionState.controller, which submitExam sets before calling
         * here. When the dialog's callback runs, only Mock mode closes the activity; other modes
         * stay on the exam screen.
         */
        private void checkMockFinish() {
            ResultDialog resultDialog = new ResultDialog(this, SessionState.controller);
            resultDialog.showResultDialog(new Runnable() {
                @Override
                public void run() {
                    if (SessionState.secondController.examMode.equals(ContentConfig.ExamMode.Mock)) {
                        finish();
                    }
                }
            });

        }
        /**
         * Builds one fragment per entry of getPerQuestionStatus, using the entry as both the tab
         * title and the fragment's label. questions is filled in the same order, so pager
         * positions index it directly: with 40 entries, pages 0 to 39 map to questions.get(0) to
         * questions.get(39).
         */
        private void setupPager(final ViewPager viewPager) {
            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
            String[] questionLabels = SessionState.secondController.getPerQuestionStatus();
            int noQuestions = questionLabels.length;
            questions = new ArrayList<ExamFragment>();
            for (int i = 0; i < noQuestions; i++) {
                String label = questionLabels[i];
                ExamFragment questFr = ExamFragment.newInstance(i, label);
                adapter.addPage(questFr, label);
                questions.add(questFr);
            }
            viewPager.setAdapter(adapter);

            // This section set the behaviour of tabs
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int tabPosition, float offset, int offsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int newPos) {
                }

                @Override
                public void onPageSelected(int newPos) {
                    // Playback is stopped before the session moves, so audio from the old page
                    // doesn't carry over.
                    ListUtils.stopPlayback();
                    currentPosition = newPos;
                    // The session's position follows the pager, so the menu actions that read the
                    // current question see the visible one.
                    SessionState.secondController.moveTo(newPos);
                    ExamFragment fragmentToShow = questions.get(currentPosition);
                    // After submission outside Study mode, a fragment not yet ended is marked to
                    // show its answers; otherwise it just redraws.
                    if (!fragmentToShow.ended && SessionState.secondController.finished && SessionState.secondController.examMode != ContentConfig.ExamMode.Study) {// show answer
                        fragmentToShow.markOptions();
                    } else {
                        fragmentToShow.refreshQuestion();
                    }
                    // Notifies the adapter's observers, which include the TabLayout linked in
                    // setupExam.
                    viewPager.getAdapter().notifyDataSetChanged();
                }
            });
        }


        /**
         * Routes the three bottom buttons by identity. Clicks are ignored while the progress bar
         * shows, which also ensures setupExam has run, so outside Study mode countdownTimer exists
         * before submitExam can be reached from here.
         */
        private void handleNavClick(View view) {
            if (progressBar.getVisibility() == View.VISIBLE ) {
                return;
            }
            if (previousButton.equals(view)) {
                // Previous passes -1 and next passes 1 to setTimeLimit, and then the fragment at
                // currentPosition is refreshed.
                SessionState.secondController.setTimeLimit(-1, this);
                questions.get(currentPosition).refreshQuestion();
            } else if (nextButton.equals(view)) {
                SessionState.secondController.setTimeLimit(1, this);
                questions.get(currentPosition).refreshQuestion();
            }  else if (submitButton.equals(view)) {
                // In Study mode the button toggles the explanation. Otherwise it asks for
                // confirmation before submitting, or, once submitted, reopens the result dialog.
                if (SessionState.secondController.examMode == ContentConfig.ExamMode.Study) {
                    questions.get(currentPosition).toggleExplanation();
                } else {
                    if (SessionState.secondController.finished) { // Submitted; show report
                        checkMockFinish();
                    } else { // not finished; give option to submit
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                        dialogBuilder.setTitle(getString(R.string.want_to_submit));
                        dialogBuilder.setNegativeButton(getString(R.string.no), null);
                        dialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitExam();
                            }
                        });
                        dialogBuilder.show();
                    }
                }
            }
        }

        private void openUpgrade() {
            Intent intent = new Intent(this, ProActActivity.class);
            startActivity(intent);

        }

        /**
         * The timer stops and the session finishes before anything reads its result; then the
         * current fragment marks its answers and the button becomes Result. The result record is
         * built once, wrapped in a TestReport for SessionState.controller, inserted and shown
         * through checkMockFinish.
         */
        private void submitExam() {
            countdownTimer.stop();
            SessionState.secondController.finish();
            questions.get(currentPosition).markOptions();
            SessionState.setRoundButtonIcon(this, R.drawable.ic_report_white, "Result");
            // update db
           final Record record = SessionState.secondController.createResult();
            SessionState.controller = new TestReport(record);
            // The insert reports back through a callback, and only then is the session's listener
            // notified with the report and the record's id.
            Record.insert(record, new AppDB.Callback() {
                @Override
                public void onResult(Object result) {
                    SessionState.secondController.notifyListener(SessionState.controller, record.id);
                }
            });
            checkMockFinish();
            // saveToDb
           SubjectScore examRecord =SessionState.controller.saveToDb("Exam Practice");
            // This attempt's score, returned by saveToDb, sits in a local that shadows the field;
            // isBetterThan compares it with the earlier best held in this.examRecord.
            if (examRecord.isBetterThan(this.examRecord)) {
                String contentTitle = "New Exam Practice Best Score";
                String contentText =  String.format("You just got a new best score under %s:\nNew Score: %s\nTime Spent: %s.\nKeep up the hard work. \ud83c\udfc6", "Exam Practice", ListUtils.formatNumber(examRecord.score, 1), ListUtils.formatDuration(examRecord.time));
                // Maps activity names to the labels passed along with the notification.
                Map<String, String> redirects = new HashMap<String, String>();
                redirects.put("ResultHistoryActivity", "Detail");
                redirects.put("AnalysisActivity", "Analysis");
                ScheduledNotification.scheduleNewScore(contentTitle, contentText, redirects );
            }
            // A sync is requested after every submission, with no callback.
            new ApiClient().sync(null);
        }

        /**
         * Pager adapter over two parallel lists that addPage keeps aligned, so the fragment and
         * title at position i always match. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the
         * visible page resumed, while the others stop at STARTED.
         */
        class TabPagerAdapter extends FragmentPagerAdapter {

            private final List<Fragment> fragments = new ArrayList<>();
            private final List<String> titles = new ArrayList<>();

            public TabPagerAdapter(FragmentManager fm) {
                // The pages come from the lists filled by addPage.
                super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            public void addPage(Fragment fragment, String title) {
                fragments.add(fragment);
                titles.add(title);
            }
        }

        @Override
        public String getScreenName() {
            return "exam";
        }
        /**
         * Ignores title and leaves the toolbar title empty. Scroll flags of 0 keep the toolbar
         * fixed, and the navigation icon goes through onBackPressed to the quit dialog.
         */
        @Override
        protected void setupToolbar(String title) {
            toolbar = findViewById(R.id.toolbar);
            AppBarLayout.LayoutParams params =
                    (AppBarLayout.LayoutParams) toolbar.getLayoutParams();

            params.setScrollFlags(0);
            toolbar.setLayoutParams(params);
            this.setSupportActionBar(toolbar);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("");
            toolbar.setTitle("");
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();

                }
            });
        }
    }
