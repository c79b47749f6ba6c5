/*
 * Builds a scrollable dialog of report boxes from one LectureProgress, each box with a title, a
 * value, a description and a round completion indicator, and lets the user share the boxes as an
 * image. show must run before any row builder, because it sets the progress, the content layout
 * and the inflater that those builders read from fields. Rows are added in a fixed order. The page
 * view row is skipped when there is at most one page, and the watch time row when the duration is
 * at most 1.
 */
package app.tutor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotro.nicev.RoundIndicator;
import com.gallatec.qualera.R;

import app.ui.DialogHelper;
import app.util2.BitmapUtils;
import app.util2.ImageSharer;
import app.util2.LayoutScaler;
import app.util2.TimeFormatter;

public class LectureReportView {

    private String _title = "";

    public LectureReportView(String title){
	_title = title;
    }

    ScrollView _progressView;
    LinearLayout _content;
    LayoutInflater _inflater;

    LectureProgress _progress;

    /**
     * Inflates a new box on each call. completion is a fraction handed to the indicator, while
     * completionLabel is its text, so the value can show counts such as "3/4" while the indicator
     * shows "75%".
     */
    private ViewGroup createReportBox(
	    LayoutInflater inflater, String title,
	    String value, String description,
	    float completion, String completionLabel) {
	ViewGroup view = (ViewGroup) inflater.inflate(R.layout.lecture_report_box1, null);
	TextView title_view = view.findViewById(R.id.title_view);
	title_view.setText(title);

	TextView value_view = view.findViewById(R.id.value_view);
	value_view.setText(value);

	TextView desc_view = view.findViewById(R.id.desc_view);
	desc_view.setText(description);

	RoundIndicator completionBar = view.findViewById(R.id.completion_bar);
	completionBar.setCompletionLevel(completion);
	completionBar.setText(completionLabel);
	return view;
    }

    private void addCompletionRow(LinearLayout.LayoutParams params) {
	String title = "Completion Level";
	String value = _progress.completion + "%";
	String desc = "Average completion level of all class materials.";
	// completion is a percentage, so 75 becomes 0.75 for the indicator while the text keeps
	// "75%".
	float completion = _progress.completion / 100f;
	_content.addView(createReportBox(_inflater, title, value, desc, completion, value), params);
    }

    private void addCompletedFilesRow(LinearLayout.LayoutParams params) {
	String title = "Completed Files";
	// Multiplying by 1f forces float division, so 3 of 4 files gives 0.75 instead of the integer
	// result 0.
	float completion = (_progress.filesCompleted * 1f) / _progress.fileCount;
	// The cast truncates rather than rounds: 2 of 3 gives 66.66 and the label "66%".
	String completionLabel = (int) (completion * 100) + "%";
	String value = _progress.filesCompleted + "/" + _progress.fileCount;
	String desc = "Total number of files marked completed.";
	_content.addView(createReportBox(_inflater, title, value, desc, completion, completionLabel), params);
    }

    private void addCompletedTestsRow(LinearLayout.LayoutParams params) {
	String title = "Completed Tests";
	float completion = (_progress.testsCompleted * 1f) / _progress.testCount;
	String completionLabel = (int) (completion * 100) + "%";
	String value = _progress.testsCompleted + "/" + _progress.testCount;
	String desc = "Total number of tests marked completed.";
	_content.addView(createReportBox(_inflater, title, value, desc, completion, completionLabel), params);
    }

    private void addFirstScoreRow(LinearLayout.LayoutParams params) {
	String title = "First Attempt Score";
	// Measured against the obtainable marks, so a first-attempt total of 45 out of 60 fills the
	// indicator to 0.75.
	float completion = (_progress.firstScoreTotal * 1f) / _progress.obtainableMarks;
	String completionLabel = (int) (completion * 100) + "%";
	String value = _progress.firstScoreTotal + "/" + _progress.obtainableMarks;
	String desc = "Sum of all first attempt scores. Unattempted test is taken as 0.";
	_content.addView(createReportBox(_inflater, title, value, desc, completion, completionLabel), params);
    }

    private void addBestScoreRow(LinearLayout.LayoutParams params) {
	String title = "Best Attempt Score";
	float completion = (_progress.bestScoreTotal * 1f) / _progress.obtainableMarks;
	String completionLabel = (int) (completion * 100) + "%";
	String value = _progress.bestScoreTotal + "/" + _progress.obtainableMarks;
	String desc = "Sum of all best attempt scores. Unattempted test is taken as 0.";
	_content.addView(createReportBox(_inflater, title, value, desc, completion, completionLabel), params);
    }

    private void addPageViewRow(LinearLayout.LayoutParams params) {
	// A document with zero or one page gets no row.
	if (_progress.pageCount <= 1) {
	    return;
	}
	String title = "Page View Count";
	float completion = (_progress.pageViews * 1f) / _progress.pageCount;
	String completionLabel = (int) (completion * 100) + "%";
	String value = _progress.pageViews + "/" + _progress.pageCount;
	String desc = "Total number of document/pdf pages viewed.";
	_content.addView(createReportBox(_inflater, title, value, desc, completion, completionLabel), params);
    }

    private void addWatchTimeRow(LinearLayout.LayoutParams params) {
	if (_progress.duration <= 1) {
	    return;
	}
	String title = "Watch Time";
	float completion = (float) (_progress.watchTime * 1f / _progress.duration);
	// The indicator is capped at full; the value text still shows the raw watch time. For example,
	// 900 watched of a 600 duration gives 1.5, which is capped to 1 and labelled "100%".
	completion = Math.min(1, completion);
	String completionLabel = (int) (completion * 100) + "%";
	String value = TimeFormatter.formatShortDuration(_progress.watchTime);
	String desc = "Total time spent watching video materials.";
	_content.addView(createReportBox(_inflater, title, value, desc, completion, completionLabel), params);
    }

    private void addTimeRow(LinearLayout.LayoutParams params) {
	String title = "Time Spent";
	// The elapsed time shown here is read from totalCorrect; the active time row uses the same
	// field as its denominator.
	int timeSpent = _progress.totalCorrect;
	String value = TimeFormatter.formatShortDuration(timeSpent);
	String desc = "Total elapsed time while this class is opened. This time includes inactive period.";
	float completion = 100;
	// The value shows the short duration format and the indicator label shows the clock format of
	// the same number.
	_content.addView(createReportBox(_inflater, title, value, desc, completion, TimeFormatter.formatClock(timeSpent)), params);
    }

    private void addActiveTimeRow(LinearLayout.LayoutParams params) {
	String title = "Active Time Spent";
	String value = TimeFormatter.formatShortDuration(_progress.totalTime);
	String desc = "Time spent actively interacting with class materials.";
	int activeTime = _progress.totalTime;
	// Active time as a fraction of the elapsed time read from totalCorrect: 1800 active out of
	// 3600 elapsed gives 0.5.
	float completion = (activeTime) * 1f / _progress.totalCorrect;
	_content.addView(createReportBox(_inflater, title, value, desc, completion, TimeFormatter.formatClock(activeTime)), params);
    }

    /**
     * Renders the inner LinearLayout rather than the ScrollView, so the bitmap holds the boxes and
     * not the scroll container.
     */
    private void shareReport(Activity activity, String title) {
	Bitmap bitmap = BitmapUtils.viewToBitmap(_content);
	ImageSharer.shareBitmapFile(activity, bitmap, title);
    }

    public void show(Activity activity, LectureProgress progress) {
	_progress = progress;
	_progressView = new ScrollView(activity);
	_content = new LinearLayout(activity);
	_progressView.addView(_content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

	_content.setOrientation(LinearLayout.VERTICAL);
	float density = LayoutScaler.getDensity();
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	// The cast applies to density before the multiplication, so a density of 2.75 becomes 2 and
	// the margin is 16, not 22.
	int margin = (int) density * 8;
	_content.setPadding(margin, margin, margin, margin);
	// One params object is passed to every row, so all boxes share the same width and margins.
	params.setMargins(margin, margin, margin, margin);

	_inflater = LayoutInflater.from(activity);

	addCompletionRow(params);
	addCompletedFilesRow(params);
	addCompletedTestsRow(params);

	addFirstScoreRow(params);
	addBestScoreRow(params);

	addPageViewRow(params);

	addWatchTimeRow(params);
	addTimeRow(params);
	addActiveTimeRow(params);

	String title = _title + " Progress Report";
	// The Share callback captures the same title, so the shared image is labelled like the dialog.
	DialogHelper.showViewDialog(_progressView, title, true, "Share", () -> {
	    shareReport(activity, title);
	}, "Close");
    }

}
