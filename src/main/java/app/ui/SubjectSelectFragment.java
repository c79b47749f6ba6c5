/*
 * Shows the subjects of the session's current quiz set as a vertical list. onCreateView inflates a
 * RecyclerView. populateSubjects then copies the first subjectCount entries of the shared
 * QuizBank's subjects array into a new list and hands it to SubjectSelectAdapter. The list is
 * built once each time the view is created.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.qualera.R;

import java.util.ArrayList;
import java.util.List;

import app.quiz.QuizBank;
import app.quiz.SubsetConfig;
import app.util2.SessionState;

public class SubjectSelectFragment extends Fragment {
    private void populateSubjects(RecyclerView window) {

        // Set the layout manager
        window.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Reads shared session state. If firstController or its currentSet is not yet set when the
        // view is created, this throws.
        QuizBank store = SessionState.firstController.currentSet;

        // subjectCount, not the array length, bounds the copy; e.g. a count of 3 takes subjects[0]
        // to subjects[2].
        int subjectCount = store.subjectCount;
        List<SubsetConfig> subjects = new ArrayList<>();
        for (int i =0; i < subjectCount; i++){
            SubsetConfig subject = store.subjects[i];
            subjects.add(subject);
        }

        // Set the adapter with data
        window.setAdapter(new SubjectSelectAdapter(subjects, getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of the layout must itself be a RecyclerView for this cast to succeed.
        RecyclerView window = (RecyclerView) inflater.inflate(R.layout.fragment_select_subject, container, false);
        populateSubjects(window);
        return window;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
