/*
 * Shows the examiner's report for the subject and year passed by ExaminerActivity. onCreate starts
 * LoadReportTask, which builds the report's QuestionSet off the UI thread and hands it back
 * through ReportListener to showReport. showReport fills the question spinner. Each spinner
 * selection then drives showSelectedQuestion, which renders that question as HTML in the WebView.
 */
package com.gallatec.qualera;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import app.subscription.ExamLoader;
import app.subscription.ExamPaper;
import app.subscription.Question;
import app.subscription.QuestionSet;
import app.subscription.SubjectDocument;
import app.util2.AppConfig;
import app.util2.ListUtils;
import app.util2.PathUtils;

import java.util.ArrayList;
import java.util.List;

    public class ExaminerContentActivity extends BaseActivity {
        Spinner questionSpinner;
        WebView webView;

        QuestionSet report;
        private interface ReportListener {
            void onReportLoaded(QuestionSet report);
        }

        /**
         * Static nested task that holds only its listener; doInBackground expects the subject
         * first and the year second, and onPostExecute runs on the UI thread.
         */
        private static class LoadReportTask extends AsyncTask<String, Void, QuestionSet> {

            ReportListener listener;

            public LoadReportTask(ReportListener listener) {
                this.listener = listener;
            }

            @Override
            protected QuestionSet doInBackground(String... strings) {
                SubjectDocument catalog = new ExamLoader(AppConfig.lectureDir, AppConfig.examName, true).getFirstSubject().objectiveSection;
                ExamPaper paper = catalog.getSubject(strings[0]);
                // The paper is switched to examiner-report mode, with the year as its override,
                // before the QuestionSet is built from it.
                paper.examinerReport= true;
                paper.setOverrideMode(strings[1]);
                QuestionSet questions = new QuestionSet(paper, false, false, false);
                return questions;
            }

            @Override
            protected void onPostExecute(QuestionSet result) {
                listener.onReportLoaded(result);
            }
        }


        /**
         * Wraps an HTML fragment in a full page with fixed font settings for the WebView.
         */
        private String wrapHtml(String content) {
            return "<html><head></head><body style='font-family:calibre;font-size:16px;'>"+content+"</body></html>";
        }

        /**
         * Uses the subject as the title and the year as the subtitle; the back icon finishes this
         * activity directly.
         */
        private void setupToolbar(String title, String subtitle) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            AppBarLayout.LayoutParams params =
                    (AppBarLayout.LayoutParams) toolbar.getLayoutParams();

            params.setScrollFlags(0);
            toolbar.setLayoutParams(params);
            this.setSupportActionBar(toolbar);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(title);
            toolbar.setTitle(title);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();

                }
            });
            toolbar.setSubtitle(subtitle);

        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_examiner_content);
            questionSpinner = findViewById(R.id.questions);
            webView = findViewById(R.id.webview);
            questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    showSelectedQuestion();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            String subject = getIntent().getStringExtra("subject");
            String year = getIntent().getStringExtra("year");
            LoadReportTask task = new LoadReportTask(new ReportListener() {
              @Override
              public void onReportLoaded(QuestionSet report) {
                  showReport(report);
                  }
              });
            // The progress bar stays up until showReport hides it.
            View progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            task.execute(subject, year);
            setupToolbar(subject+" Examiner's Report", year);
        }

        @Override
        public String getScreenName() {
            return "examiner_report";
        }

        /**
         * Labels each question by its id with the first two path segments dropped: an id of
         * a/b/c/d splits on slash or backslash into [a, b, c, d] and becomes c\d. Setting the
         * adapter selects the first item, which triggers showSelectedQuestion.
         */
        void showReport(QuestionSet report) {
            this.report = report;
           List<String> questions = new ArrayList<>();
            for (Question q: this.report.getQuestions()) {
               List<String> parts = ListUtils.toList(q.id.split("\\\\|/"));
               parts = parts.subList(2, parts.size());
               questions.add(ListUtils.join(parts, "\\"));
            }
            questionSpinner.setAdapter(PathUtils.createListAdapter(this, questions));
            View progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * The spinner position indexes report.getQuestions() directly, matching showReport's
         * order. Questions without a solution show only their text. Questions with a solution show
         * QUESTION and OBSERVATION sections only when the activation flag is set; otherwise a
         * notice replaces the content.
         */
        void showSelectedQuestion() {
            Question question = report.getQuestions().get(questionSpinner.getSelectedItemPosition());
            String html;
            if (!question.hasSolution()) {
                html = question.questionText;
            } else if (AppConfig.isActivatedFlag()){
                html = "Question".toUpperCase()+"<hr>"+question.questionText+"<br><br>"+"OBSERVATION".toUpperCase()+"<hr>"+question.solution;
            } else {
                html = "<div style='background:#ff6600;padding:10px;margin:20px;color:white;font-size:18px;font-family:calibre;'>Please activate this app to view question</div>";
            }
            PathUtils.loadHtml(webView, wrapHtml(html));
        }


    }
