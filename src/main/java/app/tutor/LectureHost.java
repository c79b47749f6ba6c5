/*
 * Contract that an activity must implement to host the lecture and exam fragments. Those fragments
 * cast their context to it in onAttach and reach the LectureController, progress and exam end
 * through it.
 */
package app.tutor;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import app.subscription.ExamSession;
import app.subscription.GameSession;
import app.subscription.LectureEntry;
import app.util2.ResultCallback2;

import exam.ExamSettings;

public interface LectureHost {
    GameSession getGameSession();

    void setSession(ExamSession exam, ExamSettings callback);

    public void showLecture(LectureEntry mat);

    LectureController getLectureController();

    void pickDocument(ResultCallback2<Uri> callback, int rulePicFiles);

    Activity getActivity();

    Context getContext();

    public void setLectureProgress(int val);

    void endExam();
}
