package com.gallatec.qualera;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.quiz.RecordListViewModel;
import app.ui.ResultListAdapter;

/**
 * The saved exam results, newest first; a row opens its result dialog, its menu deletes it.
 */
public class ResultHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        setupToolbar(getString(R.string.result_history_title));
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty, and the view model's items fill it.
        ResultListAdapter adapter = new ResultListAdapter(new ArrayList<>(), this);
        list.setAdapter(adapter);
        // The view model outlives configuration changes such as rotation. The observer stops with
        // this activity's lifecycle.
        new ViewModelProvider(this).get(RecordListViewModel.class).getItems().observe(this, adapter::setItems);
    }

    @Override
    public String getScreenName() {
        return "result_history";
    }
}
