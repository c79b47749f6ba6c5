package com.gallatec.qualera;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.quiz.DataManager;
import app.subscription.Chapter;
import app.subscription.ExamSession;
import app.subscription.GameSession;
import app.subscription.LectureEntry;
import app.tutor.ClassroomTutorFragment;
import app.tutor.LectureController;
import app.tutor.LectureHost;
import app.tutor.LectureMaterialFragment;
import app.tutor.LectureReportView;
import app.util2.ResultCallback2;
import exam.ExamSettings;

/**
 * The selected chapter of the lecture notes: its entries one at a time in LectureMaterialFragment,
 * a test in ClassroomTutorFragment, and the chapter's progress report from the menu.
 */
public class ClassroomSubjectActivity extends BaseActivity implements LectureHost {
    private GameSession course;
    private LectureController controller;
    private LectureMaterialFragment materialFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom_subject);
        course = DataManager.getLectureData();
        Chapter chapter = course.learnSection.getCurrentSubject();
        setupToolbar(chapter.name);
        controller = new LectureController(course, chapter);
        materialFragment = new LectureMaterialFragment();
        controller.loadProgress(() -> showFragment(materialFragment, LectureMaterialFragment.tag));
    }

    private void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag).commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 1, Menu.NONE, "Progress Report");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != 1) return super.onOptionsItemSelected(item);
        Chapter chapter = controller.getChapter();
        LectureController.computeChapterStats(controller.getLectures(), chapter.name, controller.getProgressMap(),
                progress -> new LectureReportView(chapter.name).show(this, progress));
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.saveState();
    }

    @Override
    public GameSession getGameSession() {
        return course;
    }

    /** Runs the lecture test in place of the material page. */
    @Override
    public void setSession(ExamSession exam, ExamSettings settings) {
        ClassroomTutorFragment testFragment = new ClassroomTutorFragment();
        testFragment.bind(exam, settings);
        showFragment(testFragment, ClassroomTutorFragment.tag);
    }

    /** Time so far goes to the entry being left; the new entry becomes the chapter's current one. */
    @Override
    public void showLecture(LectureEntry mat) {
        LectureEntry previous = controller.getChapter().getCurrentEntry();
        if (previous != mat) controller.saveProgress(previous);
        mat.register();
        controller.saveState();
        materialFragment.showCurrentMaterial();
    }

    @Override
    public LectureController getLectureController() {
        return controller;
    }

    @Override
    public void pickDocument(ResultCallback2<Uri> callback, int requestCode) {
        registerResultCallback(requestCode, data -> callback.onResult(data.getData()));
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setLectureProgress(int val) {
        if (controller.markProgress(val)) controller.flushProgress(null, null);
    }

    @Override
    public void endExam() {
        showFragment(materialFragment, LectureMaterialFragment.tag);
    }

    @Override
    public String getScreenName() {
        return "classroom_subject";
    }
}
