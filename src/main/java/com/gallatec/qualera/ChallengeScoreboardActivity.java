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

import app.challenge.ui.ChallengeScoreboardViewModel;
import app.quiz.DataManager;
import app.ui.LeaderboardAdapter;

/**
 * The ranks of one challenge round (int extra "round"): overall, or in one of the challenge's
 * subjects.
 */
public class ChallengeScoreboardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        int round = getIntent().getIntExtra("round", 1);
        setupToolbar("Round " + round);

        ChallengeScoreboardViewModel model = new ViewModelProvider(this).get(ChallengeScoreboardViewModel.class);
        Spinner subjects = findViewById(R.id.subject_spinner);
        View progress = findViewById(R.id.progress_bar);
        TextView error = findViewById(R.id.error_box);
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        LeaderboardAdapter adapter = new LeaderboardAdapter(new ArrayList<>(), this, () -> 0f, false);
        list.setAdapter(adapter);

        model.getRankings().observe(this, adapter::replaceItems);
        model.getLoading().observe(this, busy -> progress.setVisibility(busy ? View.VISIBLE : View.GONE));
        model.getErrorState().observe(this, failed -> {
            error.setText(model.getErrorMessage());
            error.setVisibility(failed ? View.VISIBLE : View.GONE);
        });

        // Results are keyed by subject name, and "__ALL__" holds the overall score.
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.overall));
        names.addAll(DataManager.getSettings().subjects);
        subjects.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        subjects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                model.load(round, position == 0 ? "__ALL__" : names.get(position), "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public String getScreenName() {
        return "challenge_scoreboard";
    }
}
