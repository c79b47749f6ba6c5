/*
 * Shows the course requirements picked from a three-level tree the host activity supplies: choice,
 * then faculty, then course, then a list of CourseRequirement. The fragment keeps the current key
 * at each level in three string fields. setCourseData seeds them with the first key of each level.
 * A bottom-sheet dialog with three cascading spinners changes them, and updateResults reads them
 * to set the title and rebuild the RecyclerView adapter. The populate methods act on spinners
 * inside inputForm, so they work only after showSettingsDialog has built the form.
 */
package app.recommend;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvotro.nicev.FormBuilder;
import com.zenvotro.nicev.WrappedInputBox;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gallatec.qualera.R;

import java.util.LinkedHashMap;
import java.util.List;

import app.ui.SchoolAdviserAdapter;
import app.util2.LayoutScaler;
import app.util2.ListUtils;

public class RecommendCourseResultFragment extends Fragment {
    /**
     * Keyed choice → faculty → course. LinkedHashMap order is the order the spinners list the keys
     * and the order the defaults are picked.
     */
    LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> courseTree;
    RecyclerView recyclerView;
    FloatingActionButton settingsButton;
    TextView currentCourseBox;
    /**
     * These three always name a path into courseTree. updateResults checks each level with
     * containsKey before it reads the map.
     */
    String selectedChoice = "", selectedFaculty = "", selectedCourse = "";
    FormBuilder inputForm;
    RecommendHost host;

    public RecommendCourseResultFragment() {

    }

    public void setCourseData(LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> courseTree) {
        this.courseTree = courseTree;
        // On an empty tree the tree is still stored but the selections stay "". updateResults and
        // showSettingsDialog then return at once.
        if (courseTree.size() == 0) return;

        // Picks the first key at each level as the default. This assumes every nested map has at
        // least one entry, since iterator().next() throws on an empty map.
        String choice = courseTree.keySet().iterator().next();
        selectedChoice = choice;
        LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>> choiceData = courseTree.get(choice);

        String faculty = choiceData.keySet().iterator().next();
        selectedFaculty = faculty;
        LinkedHashMap<String, List<CourseRequirement>> facultyData = choiceData.get(faculty);

        String course = facultyData.keySet().iterator().next();
        selectedCourse = course;
    }

    private void showSettingsDialog() {
        if (courseTree.size() == 0) return;
        inputForm = new FormBuilder(getContext());
        // Spinner height is 70 scaled by screen density. At density 2.0 this gives 140 pixels.
        int inputBoxHeight = (int) (LayoutScaler.getDensity() * 70f);

        inputForm.addSpinnerWatched("Choice", 1.0f, inputBoxHeight, ListUtils.toArrayList(courseTree.keySet()), selectedChoice, true, "Choice", new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String choice = parent.getSelectedItem().toString();
                // A callback that reports the value already selected is ignored, such as the one a
                // spinner gives when it first shows its preset item. Without this check the lower
                // spinners would be reset needlessly.
                if (choice.equals(selectedChoice)) return;
                selectedChoice = choice;
                // Order matters. populateFacultySpinner first resets selectedFaculty to the new
                // choice's first faculty, and populateCourseSpinner then reads that faculty to
                // list its courses.
                populateFacultySpinner();
                populateCourseSpinner();
                updateResults();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        }).setAddFeedback(false);

        inputForm.addSpinnerWatched("Faculty", 1.0f, inputBoxHeight, ListUtils.toArrayList(courseTree.get(selectedChoice).keySet()), selectedFaculty, true, "Faculty", new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String faculty = parent.getSelectedItem().toString();
                // After populateFacultySpinner swaps the adapter, the spinner reports item 0. That
                // equals the selectedFaculty just set, so this guard stops a second repopulation.
                if (faculty.equals(selectedFaculty)) return;
                selectedFaculty = faculty;
                populateCourseSpinner();
                updateResults();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        }).setAddFeedback(false);

        // The course listener has no equality guard, so any course selection, including the first
        // one shown, rebuilds the results.
        inputForm.addSpinnerWatched("Course", 1.0f, inputBoxHeight, ListUtils.toArrayList(courseTree.get(selectedChoice).get(selectedFaculty).keySet()), selectedCourse, true, "Course", new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCourse = parent.getSelectedItem().toString();
                updateResults();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        }).setAddFeedback(false);

        BottomSheetDialog settingsDialog = new BottomSheetDialog(getContext());
        settingsDialog.setCancelable(true);
        settingsDialog.setContentView(inputForm.getRootView());
        settingsDialog.show();
    }

    private void updateResults() {
        if (courseTree == null || courseTree.size() == 0) return;

        // Returns without changing the view if any level of the current path is missing.
        if (!courseTree.containsKey(selectedChoice)) return;
        LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>> choiceData = courseTree.get(selectedChoice);

        if (!choiceData.containsKey(selectedFaculty)) return;
        LinkedHashMap<String, List<CourseRequirement>> facultyData = choiceData.get(selectedFaculty);

        if (!facultyData.containsKey(selectedCourse)) return;
        List<CourseRequirement> courseList = facultyData.get(selectedCourse);

        currentCourseBox.setText(selectedCourse);
        // A fresh adapter is made for every update rather than the old list being changed in
        // place.
        SchoolAdviserAdapter adapter = new SchoolAdviserAdapter(courseList, getContext());
        recyclerView.setAdapter(adapter);
    }

    private void populateFacultySpinner() {
        Spinner facultyInputBox = (Spinner) ((WrappedInputBox) inputForm.getViews().get("Faculty")).getInputBox();
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, ListUtils.toArrayList(courseTree.get(selectedChoice).keySet()));
        // Sets the faculty to the first item before the adapter is attached, so the spinner's own
        // selection callback sees an unchanged value.
        selectedFaculty = spinnerAdapter.getItem(0);
        facultyInputBox.setAdapter(spinnerAdapter);
    }

    private void populateCourseSpinner() {
        // Looks up the Spinner in the form by its "Course" label. This depends on
        // showSettingsDialog having made inputForm.
        Spinner courseInputBox = (Spinner) ((WrappedInputBox) inputForm.getViews().get("Course")).getInputBox();
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, ListUtils.toArrayList(courseTree.get(selectedChoice).get(selectedFaculty).keySet()));
        selectedCourse = spinnerAdapter.getItem(0);
        courseInputBox.setAdapter(spinnerAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend_course_result, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        settingsButton = view.findViewById(R.id.showSettingsButton);
        currentCourseBox = view.findViewById(R.id.current_course_box);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsDialog();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // host is set in onAttach, which runs before onCreateView. getResults gives the course
        // tree, and updateResults fills the list with the default path before the dialog opens.
        setCourseData(host.getResults());
        updateResults();

        // The settings dialog opens straight away each time the view is made, as well as from the
        // floating button.
        showSettingsDialog();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the activity is not a RecommendHost, the cast throws, the stack trace is printed
            // and host stays null.
            host = (RecommendHost) getActivity();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
