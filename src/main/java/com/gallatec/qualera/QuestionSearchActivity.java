package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.search.QuestionSearcher;
import app.search.SearchResultAdapter;
import app.subscription.Question;
import app.util2.PathUtils;

/**
 * Searches the exam content for questions by their words, within a subject and a scope.
 */
public class QuestionSearchActivity extends BaseActivity {
    QuestionSearcher searcher;
    SearchResultAdapter adapter;
    Spinner filterSpinner;
    Spinner scopeSpinner;
    EditText queryBox;
    View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_search);
        setupToolbar(getString(R.string.search_title));

        searcher = new QuestionSearcher();
        filterSpinner = findViewById(R.id.filter_spinner);
        scopeSpinner = findViewById(R.id.scope_spinner);
        queryBox = findViewById(R.id.query_box);
        progressBar = findViewById(R.id.progress_bar);
        filterSpinner.setAdapter(PathUtils.createSpinnerAdapter(this, searcher.getFilterOptions()));
        scopeSpinner.setAdapter(PathUtils.createSpinnerAdapter(this, searcher.getScopes()));

        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The list starts with only the header spacer row.
        adapter = new SearchResultAdapter(toRows(new ArrayList<>()), () -> 0f);
        list.setAdapter(adapter);

        findViewById(R.id.search_button).setOnClickListener(v -> search());
    }

    /** The adapter's row 0 is its header spacer, so the results start at index 1. */
    private List<Question> toRows(List<Question> results) {
        List<Question> rows = new ArrayList<>();
        // The null is the header placeholder, so the adapter must take a null item at row 0.
        rows.add(null);
        rows.addAll(results);
        return rows;
    }

    private void search() {
        // Stays visible until the task's callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        // The callback reads searcher.results once the task is done. getSelectedItem() is null
        // when a spinner has no options, so both option lists must be non-empty or toString()
        // throws.
        new QuestionSearcher.SearchTask(searcher, done -> {
            progressBar.setVisibility(View.GONE);
            // Each search replaces every row, and the spacer is added again in front.
            adapter.setItems(toRows(searcher.results));
        }).execute(filterSpinner.getSelectedItem().toString(), scopeSpinner.getSelectedItem().toString(),
                queryBox.getText().toString());
    }

    @Override
    public String getScreenName() {
        return "question_search";
    }
}
