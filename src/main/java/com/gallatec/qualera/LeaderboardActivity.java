package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.quiz.DataManager;
import app.quiz.LeaderboardViewModel;
import app.ui.LeaderboardAdapter;

/**
 * The online ranks of the chosen topic within its category (DataManager.getTopicMap), with a
 * loading and a failed state.
 */
public class LeaderboardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        setupToolbar(getString(R.string.leaderboard_name));

        LeaderboardViewModel model = new ViewModelProvider(this).get(LeaderboardViewModel.class);
        Spinner subjects = findViewById(R.id.subject_spinner);
        View progress = findViewById(R.id.progress_bar);
        TextView error = findViewById(R.id.error_box);
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        LeaderboardAdapter adapter = new LeaderboardAdapter(new ArrayList<>(), this, () -> 0f, false);
        list.setAdapter(adapter);

        model.getEntries().observe(this, adapter::replaceItems);
        model.getLoading().observe(this, busy -> progress.setVisibility(busy ? View.VISIBLE : View.GONE));
        model.getFailed().observe(this, failed -> {
            error.setText(model.getErrorMessage());
            error.setVisibility(failed ? View.VISIBLE : View.GONE);
        });

        Map<String, List<String>> topics = DataManager.getTopicMap();
        List<String> names = new ArrayList<>(topics.keySet());
        Spinner categories = findViewById(R.id.category_spinner);
        categories.setVisibility(View.VISIBLE);
        categories.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        categories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                subjects.setAdapter(new ArrayAdapter<>(LeaderboardActivity.this, android.R.layout.simple_spinner_dropdown_item, topics.get(names.get(position))));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The category goes as the slice (the tag each best score is saved under); "Aggregate"
        // stands for the overall scores, saved under the subject "__ALL__".
        subjects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String topic = parent.getItemAtPosition(position).toString();
                model.load(topic.equals("Aggregate") ? "__ALL__" : topic, categories.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public String getScreenName() {
        return "leaderboard";
    }
}
