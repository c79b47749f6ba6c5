package com.gallatec.qualera;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quiz.DataManager;
import app.subscription.GameSession;
import app.tutor.SubjectListAdapter;

/**
 * The chapters of the lecture notes with their completion; a chapter opens in
 * ClassroomSubjectActivity.
 */
public class ClassroomActivity extends BaseActivity {
    private RecyclerView chapterList;
    private SubjectListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom);
        setupToolbar(getString(R.string.classroom_title));
        chapterList = findViewById(R.id.recyclerView);
        chapterList.setLayoutManager(new LinearLayoutManager(this));
        DataManager.runWhenReady(this::showChapters);
    }

    private void showChapters() {
        GameSession course = DataManager.getLectureData();
        if (course == null || course.learnSection == null) return;
        adapter = new SubjectListAdapter(course);
        chapterList.setAdapter(adapter);
        adapter.filterLectures(course.learnSection.getSubjectNames());
    }

    /** Back from a chapter, its completion is read again. */
    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) adapter.filterLectures(DataManager.getLectureData().learnSection.getSubjectNames());
    }

    @Override
    public String getScreenName() {
        return "classroom";
    }
}
