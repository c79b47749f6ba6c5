/*
 * Builds and shows a results dialog for one TestReport, made either from a stored Record or passed
 * in directly. showResultDialog inflates the layout into resultView and fills it: two score cards,
 * summary and topic HTML, a table/pie-chart switch, a speak button that reads the report aloud and
 * a share button that sends the summary as an image. The other private methods read resultView or
 * speakButton, so they depend on showResultDialog having run first.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.speech.tts.UtteranceProgressListener;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.quiz.ChartFactory;
import app.quiz.ChartStyle;
import app.quiz.TestReport;
import app.util2.AppConfig;
import app.util2.BitmapUtils;
import app.util2.ImageSharer;
import app.util2.ListUtils;
import app.util2.PathUtils;

import com.gallatec.qualera.R;
import com.qualera.db.Record;
import com.qualera.db.UserProfile;

import java.util.Map;

public class ResultDialog {
    /**
     * Root of the dialog layout; it is null until showResultDialog inflates it.
     */
    View resultView;
    Context context;
    TestReport data;
    /**
     * The summary speech button; its tag holds the speaking flag set by setSpeechActive.
     */
    ImageButton speakButton;

    //<editor-fold desc="Initialization">
    public ResultDialog(Context context, Record record) {
        this.context = context;
        data = new TestReport(record);
        LayoutInflater inflater = LayoutInflater.from(context);
    }

    public ResultDialog(Context context, TestReport data) {
        this.context = context;
        this.data = data;
    }
    //</editor-fold>

    //<editor-fold desc="Result Charts">
    private LinearLayout createChartCard(TestReport.ChartType type, Double[] data, String[] labels, String name, String title) {
        ChartFactory factory = new ChartFactory(context);
        ChartStyle style = new ChartStyle();
        style.stacked = true;
        style.smooth = true;
        style.lineWidth = 10;
        style.palette = ChartFactory.palette;
        style.rotated = true;
        style.padding = 4;
        style.textSize = 10;
        style.enabled = false;
        View chart = factory.buildPieChart(data, labels, name, "", style);

        LinearLayout card = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.container_title, null, false);
        TextView titleHolder = (TextView) card.findViewById(R.id.title);
        LinearLayout container = (LinearLayout) card.findViewById(R.id.container);
        titleHolder.setText(title);

        int width = Math.min(800, PathUtils.getScreenWidth() * 2 / 3);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);

        container.addView(chart, params);
        return card;
    }

    /**
     * Builds one pie-chart card per title, laid out side by side in a horizontal scroller.
     */
    private View createTopicCharts(TestReport.ChartType type) {
        HorizontalScrollView layer = (HorizontalScrollView) LayoutInflater.from(context).inflate(R.layout.exam_detail_result, null, false);
        LinearLayout container = (LinearLayout) layer.findViewById(R.id.container);
        Map<String, Object> temp = data.getChartData();
        // The unchecked casts require getChartData to hold these value types under "ydata",
        // "xdata" and "title". Otherwise a ClassCastException is thrown.
        Map<String, Double[]> titled = (Map<String, Double[]>) temp.get("ydata");
        Map<String, String[]> dataTitled = (Map<String, String[]>) temp.get("xdata");
        String[] titles = (String[]) temp.get("title");
        String[] subtitles = (String[]) temp.get("subject");
        for(int i = 0, len = titles.length; i < len; i++) {
            String currTitle = titles[i];
            LinearLayout card = createChartCard(type, titled.get(currTitle), dataTitled.get(currTitle), "", currTitle);
            // Card ids step by 100, so the cards get 0, 100, 200 and so on.
            card.setId(i * 100);
            container.addView(card, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        return layer;
    }

    private LinearLayout createScoreCard(double value, String label, String title) {
        View chart = new ChartFactory(context).createProgressChart(value, label);
        LinearLayout card = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.container_title, null, false);
        TextView titleHolder = (TextView) card.findViewById(R.id.title);
        LinearLayout container = (LinearLayout) card.findViewById(R.id.container);
        titleHolder.setText(title);
        // The progress chart fills the card's width at a fixed height of 450 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 450);
        container.addView(chart, params);
        return card;
    }

    private void onChartTypeSelected(View v) {
        // Any view other than the table radio button selects the pie chart. The table comes from
        // the report itself, while the pie charts are built here.
        TestReport.ChartType type = v.getId() == R.id.table_radio_btn ? TestReport.ChartType.Table : TestReport.ChartType.Pie_Chart;
        View layer = type == TestReport.ChartType.Table ? data.createView(context, type)
                    : createTopicCharts(type);
        LinearLayout container = (LinearLayout) resultView.findViewById(R.id.result_container);
        // Clears the previous view, so switching back and forth keeps only one view in the
        // container.
        container.removeAllViews();
        layer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.addView(layer);
    }

    private void populateSummary() {
        LinearLayout container = (LinearLayout) resultView.findViewById(R.id.summary_chart);
        container.removeAllViews();
        // With a weight sum of 100 and zero widths, the two cards split the row in equal halves.
        container.setWeightSum(100F);
        View a = createScoreCard(data.getScorePercent(), data.getScorePercentText(), "Score");
        View b = createScoreCard(data.getTimePercent(), data.getTimePercentText(), "Time Spent");
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.weight = 50F;
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.weight = 50F;
        container.addView(a, params1);
        container.addView(b, params2);
        ((LinearLayout.LayoutParams)a.getLayoutParams()).weight = 50F;
        ((LinearLayout.LayoutParams)b.getLayoutParams()).weight = 50F;
    }
    //</editor-fold>

    private void toggleSummarySpeech() {
        if (speakButton.getTag() != null) {
            setSpeechActive(speakButton, false);
            ListUtils.stopSpeaking();
            return;
        }

        UtteranceProgressListener listener = new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // onStart comes on the caller's thread; onDone and onError, which a speech error
                // reaches on the engine's thread, post the change to the UI thread.
                setSpeechActive(speakButton, true);
            }

            @Override
            public void onDone(String utteranceId) {
                speakButton.post(() -> setSpeechActive(speakButton, false));
            }

            @Override
            public void onError(String utteranceId) {
                speakButton.post(() -> setSpeechActive(speakButton, false));
            }
        };

        // The spoken text is the report built by the TestReport.
        ListUtils.speak(data.buildReport(), listener);
    }

    /**
     * Sets an orange filter and a true tag while active, and clears both otherwise.
     */
    private void setSpeechActive(ImageButton button, boolean active) {
        int c = active ? Color.parseColor("#ff6600") : Color.TRANSPARENT;
        if(active) button.setColorFilter(c);
        else button.clearColorFilter();
        button.setTag(active ? true : null);
    }

    void shareResult() {
        // Only the summary_layer part of the dialog is captured as the shared image.
        View chart = resultView.findViewById(R.id.summary_layer);
        Bitmap bitmap = BitmapUtils.viewToBitmap(chart);
        String chartTitle = UserProfile.getInstance().name+" "+ AppConfig.examName+" Practice Result";
        String description = chartTitle + ".\nPowered by "+ AppConfig.productName+
                ". You can download this app at "+ AppConfig.downloadLink;
        ImageSharer.shareBitmapFile(context, bitmap, description);
    }

    /**
     * Inflates, fills and shows the dialog; onDismiss may be null.
     */
    public void showResultDialog(final Runnable onDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        resultView = inflater.inflate(R.layout.exam_result_view, null);
        TextView titleView = (TextView) resultView.findViewById(R.id.best_score_title);

        //<editor-fold desc="Properties">
        populateSummary();
        WebView webView = (WebView) resultView.findViewById(R.id.summary_result);
        PathUtils.loadHtml(webView, data.getSummaryHtml());

        View topicResultContainer = resultView.findViewById(R.id.topic_result_container);
        String topicResultsHtml = data.getTopicResultsHtml();
        // An empty topic HTML hides the whole topic section.
        if(topicResultsHtml.length() == 0) topicResultContainer.setVisibility(View.GONE);
        else {
            webView = (WebView) resultView.findViewById(R.id.topic_result);
            PathUtils.loadHtml(webView, topicResultsHtml);
        }

        speakButton = (ImageButton) resultView.findViewById(R.id.summary_speech_box);
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSummarySpeech();
            }
        });

        RadioButton tableButton = (RadioButton) resultView.findViewById(R.id.table_radio_btn);
        RadioButton chartButton = (RadioButton) resultView.findViewById(R.id.pie_chart_radio_btn);
        tableButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    onChartTypeSelected(buttonView);
                }
            }
        });
        chartButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    onChartTypeSelected(buttonView);
                }
            }
        });

        // Clicking the table button checks it, so its listener builds the table as the first view
        // shown.
        tableButton.performClick();

        resultView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareResult();
            }
        });
        //</editor-fold>

        builder.setView(resultView);
        // Runs when the dialog is cancelled, for example by back or an outside touch. It calls
        // onDismiss, if given, and then stops any speech.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(onDismiss != null) onDismiss.run();
                ListUtils.stopSpeaking();
            }
        });
        builder.show();
    }
}
