package com.gallatec.qualera;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualera.db.AppDB;
import com.qualera.db.SubjectScore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.quiz.ChartFactory;

/**
 * The saved best scores, one bar chart per kind of result (exam practice, games), a bar per subject.
 */
public class AnalysisActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        setupToolbar(getString(R.string.performance_analysis_title));

        LinearLayout container = findViewById(R.id.chart_container);
        Map<String, List<SubjectScore>> byTag = new LinkedHashMap<>();
        for (SubjectScore score : AppDB.getInstance().subjectScoreDao().getAll()) {
            if (!byTag.containsKey(score.tag)) byTag.put(score.tag, new ArrayList<>());
            byTag.get(score.tag).add(score);
        }
        ChartFactory charts = new ChartFactory(this);
        int height = (int) (240 * getResources().getDisplayMetrics().density);
        for (Map.Entry<String, List<SubjectScore>> tag : byTag.entrySet()) {
            List<SubjectScore> scores = tag.getValue();
            Double[] y = new Double[scores.size()];
            String[] labels = new String[scores.size()];
            for (int i = 0; i < y.length; i++) {
                y[i] = scores.get(i).score;
                // The overall score is saved under "__ALL__"; DataManager.getTopicMap names it Aggregate.
                labels[i] = scores.get(i).subject.equals("__ALL__") ? "Aggregate" : scores.get(i).subject;
            }
            TextView title = new TextView(this);
            title.setText(tag.getKey());
            container.addView(title);
            container.addView(charts.createBarChart(y, labels, tag.getKey()), LinearLayout.LayoutParams.MATCH_PARENT, height);
        }
    }

    @Override
    public String getScreenName() {
        return "analysis";
    }
}
