/*
 * Shows an exam result in an alert dialog. The dialog holds score and time-percent indicators, a
 * per-topic table for one subject chosen by a spinner, and a result slip from ResultHtmlBuilder in
 * a fresh web view. showDetails and showTopic use views that buildResultView looks up, so that
 * method must run first. showDialog calls it on every display, which rebuilds the view each time.
 * Closing the dialog clears resultView.
 */
package exam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zenvotro.nicev.RoundIndicator;
import com.gallatec.qualera.R;

import app.subscription.ExamResult;
import app.util2.PathUtils;
import app.util2.TimeFormatter;

import java.util.List;

public class ResultDialog {
    public ViewGroup resultView = null;
    private ResultHtmlBuilder htmlBuilder;
    private WebView topicWebView;
    private LinearLayout detailContainer;
    ExamResult exam;
    String title;
    public ResultDialog(ExamResult exam, String title) {
        this.exam = exam; this.title = title;
        // A single ScoreSummary is built here and handed to the HTML builder.
        ScoreSummary stats = new ScoreSummary(exam);
        htmlBuilder = new ResultHtmlBuilder(exam, stats);
    }
    private void showDetails() {
        WebView webView = new WebView(resultView.getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        // Cleared first so that repeated calls leave exactly one web view in the container.
        detailContainer.removeAllViews();
        detailContainer.addView(webView, params);

        String html = htmlBuilder.buildResultHtml(title);
        PathUtils.loadHtml(webView, html);
    }

    private void showTopic(String subject) {
        String html = htmlBuilder.buildRankTableHtml(subject);
        PathUtils.loadHtml(topicWebView, html);
    }

    public void buildResultView(Activity activity) {

        resultView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.em_result_view, null);

        RoundIndicator scoreView = resultView.findViewById(R.id.score_view);
        // Percentages from 0 to 100 are scaled to a 0–1 level, e.g. 75 becomes 0.75.
        scoreView.setCompletionLevel(((float)exam.getPercent()) / 100);
        scoreView.setText("" + exam.getPercentInt() + "%");

        RoundIndicator timeView = resultView.findViewById(R.id.time_spent_view);
        timeView.setCompletionLevel(((float)exam.getTimePercent()) / 100);
        timeView.setText(TimeFormatter.formatClock(exam.getTotalTime()));

        detailContainer = resultView.findViewById(R.id.detail_container);

        topicWebView = resultView.findViewById(R.id.topic_webview);

        Spinner topicSpinner = resultView.findViewById(R.id.topic_subjects_spinner);
        final List<String> subjects = exam.getAnsweredSubjects();

        // No answered subjects hides the whole topic section. One subject hides only the spinner.
        // Two or more subjects get the spinner.
        if(subjects.size() == 0){
            resultView.findViewById(R.id.topic_container_wrapper).setVisibility(View.GONE);
        }
        else{
            if(subjects.size() == 1) {
                topicSpinner.setVisibility(View.GONE);
            }
            else {
                topicSpinner.setAdapter(PathUtils.createSpinnerAdapter(activity, subjects));
                topicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String subjectName = subjects.get(position);
                        showTopic(subjectName);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
            // The first subject's table is loaded at once, so a table shows even when the spinner
            // is hidden.
            String subjectName = subjects.get(0);
            showTopic(subjectName);
        }
        showDetails();
    }
    public void show(Activity activity) {
        // The title passed here is the dialog title. The constructor's title goes into the result
        // slip.
        showDialog(activity, "");
    }
    public void showDialog(Activity activity, String title) {
        buildResultView(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setView(resultView);
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dropping the view on close means showDetails and showTopic need a new
                // buildResultView first.
                resultView = null;
            }
        });
        builder.show();
    }
}
