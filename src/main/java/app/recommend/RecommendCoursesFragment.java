/*
 * Builds the course-recommendation screen with one card per choiceInfo key (waec, jamb, faculty,
 * owner, state, catchment, competition). Each card shows its current values as chips and opens a
 * picker whose callback writes into the shared Applicant and redraws those chips. The Applicant
 * comes from the host activity, so onAttach must have found a RecommendHost before onCreateView
 * runs. The recommend button validates the criteria, runs RequirementMatcher off the main thread
 * and hands any matches to the host.
 */
package app.recommend;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ui.DialogHelper;
import app.util2.AsyncRunner;
import app.util2.LayoutScaler;
import app.util2.ListUtils;
import app.util2.PathUtils;

import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.WrappedInputBox;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecommendCoursesFragment extends Fragment
{
    /**
     * Set in onAttach; it stays null if the activity is not a RecommendHost, and onCreateView's
     * getApplicant call then fails.
     */
    RecommendHost host;
    RoundButton recommendButton;

    /**
     * Starts empty only so its class can be handed to Gson in onCreateView. It is replaced there
     * by the parsed faculty names, which become the full set of choices for the faculty picker.
     */
    List<String> faculties = new ArrayList<>();
    /**
     * Keyed by card name, each entry holds "title" and "description". The initial empty instance
     * likewise only supplies the class Gson parses into.
     */
    Map<String, Map<String, String>> choiceInfo = new LinkedTreeMap<>();
    /**
     * The host's Applicant, edited in place by every selection callback and read by
     * RequirementMatcher.
     */
    Applicant criteria;
    SubjectList subjectNames;
    SubjectList courseSubjects;

    /**
     * Replaced by the matcher's output on each run: three string keys deep, ending in lists of
     * CourseRequirement.
     */
    LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> results;
    /**
     * Parent of every card. It must be set before any setup method, since createChoiceView appends
     * to it.
     */
    LinearLayout itemContainer;

    @Override
    public void onAttach(Context ctx)
    {
        super.onAttach(ctx);
        try {
            // The activity must implement RecommendHost; otherwise the cast throws, the trace is
            // printed and host remains null.
            host = (RecommendHost) getActivity();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps one label in a list so placeholders such as "All States" go through the same chip
     * rendering as real selections.
     */
    final void showSingleItem(FlexboxLayout container, final String item)
    {
        List<String> itemContent = new ArrayList<>();
        itemContent.add(item);

        showItems(container, itemContent);
    }

    final void showItems(FlexboxLayout container, final List<String> items)
    {
        // Clearing first makes each call replace the chips rather than add to them; an empty list
        // leaves the card with no chips.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireContext());

        for (String item : items) {
            // Passing attachToRoot false applies the container's layout params while the view is
            // added explicitly below.
            TextView view = (TextView) inflater.inflate(R.layout.round_textview, container, false);
            view.setText(item);
            container.addView(view);
        }
    }

    /**
     * Renders each entry as "key: value" in the map's iteration order, so Mathematics mapped to B
     * becomes "Mathematics: B".
     */
    private void showMapItems(FlexboxLayout container, Map<String, String> items)
    {
        final List<String> converted = new ArrayList<>();

        for (String key : items.keySet()) {
            String set = key + ": " + items.get(key);
            converted.add(set);
        }
        showItems(container, converted);
    }

    private void setupCatchmentChoice()
    {
        // A missing "catchment" entry makes descMap null and the next line throw; each setup
        // method has the same requirement for its own key.
        Map<String, String> descMap = choiceInfo.get("catchment");
        String matchTitle = descMap.get("title");

        View viewChoice = createChoiceView("catchment");
        View selectButton = viewChoice.findViewById(R.id.select_btn);
        FlexboxLayout container = (FlexboxLayout) viewChoice.findViewById(R.id.selected_items_container);
        // A blank stored value is shown as "Ignore Catchment Area", matching what
        // CatchmentSelectCallback shows after an empty pick.
        showSingleItem(container, PathUtils.isBlank(criteria.requiredSubject) ? "Ignore Catchment Area" : criteria.requiredSubject);

        selectButton.setOnClickListener(new CatchmentSelectListener(this, matchTitle, container));
    }

    private void setupCompetitionChoice()
    {
        Map<String, String> descMap = choiceInfo.get("competition");
        String matchTitle = descMap.get("title");

        View viewChoice = createChoiceView("competition");
        View selectButton = viewChoice.findViewById(R.id.select_btn);
        FlexboxLayout container = (FlexboxLayout) viewChoice.findViewById(R.id.selected_items_container);

        // Resets the level to 5 whenever the view is built, replacing any earlier value, so the
        // card displays levels[4].
        criteria.maxLevel = 5;
        showSingleItem(container, CompetitiveLevels.levels[criteria.maxLevel - 1]);

        selectButton.setOnClickListener(new LevelSelectListener(this, matchTitle, container));
    }

    private void setupFacultyChoice()
    {
        Map<String, String> descMap = choiceInfo.get("faculty");
        String matchTitle = descMap.get("title");

        View viewChoice = createChoiceView("faculty");
        View selectButton = viewChoice.findViewById(R.id.select_btn);
        FlexboxLayout container = (FlexboxLayout) viewChoice.findViewById(R.id.selected_items_container);

        // Every faculty starts selected. The copy keeps the criteria's list apart from the master
        // faculties list the picker offers.
        criteria.faculties = new ArrayList<>(faculties);
        showItems(container, criteria.faculties);

        selectButton.setOnClickListener(new FacultySelectListener(this, matchTitle, container));
    }

    private void setupJambChoice()
    {
        Map<String, String> descMap = choiceInfo.get("jamb");
        String matchTitle = descMap.get("title");

        View viewChoice = createChoiceView("jamb");
        View selectButton = viewChoice.findViewById(R.id.select_btn);
        FlexboxLayout container = (FlexboxLayout) viewChoice.findViewById(R.id.selected_items_container);

        // An empty subject list is shown as "All Subjects" but left empty in criteria.
        if (criteria.utmeSubjects.size() == 0) {
            showSingleItem(container, "All Subjects");
        }
        else {
            showItems(container, criteria.utmeSubjects);
        }

        selectButton.setOnClickListener(new SubjectSelectListener(this, matchTitle, container));
    }

    private void setupOwnerChoice()
    {
        Map<String, String> descMap = choiceInfo.get("owner");
        String matchTitle = descMap.get("title");

        View viewChoice = createChoiceView("owner");
        View selectButton = viewChoice.findViewById(R.id.select_btn);
        FlexboxLayout container = (FlexboxLayout) viewChoice.findViewById(R.id.selected_items_container);
        // A fresh mutable copy of School.OWNERSHIP_TYPES, used as the picker's choices.
        final List owners = ListUtils.toMutableList(School.OWNERSHIP_TYPES);

        // With no stored owners, every ownership type becomes the selection, and criteria.owners
        // is then this very list object.
        if (criteria.owners.size() == 0) {
            criteria.owners = owners;
        }
        showItems(container, criteria.owners);

        selectButton.setOnClickListener(new OwnerSelectListener(this, matchTitle, owners, container));
    }

    /**
     * Inflates a card, fills its title and description from choiceInfo[key], appends it to
     * itemContainer and styles its edit button. Callers then look up select_btn and
     * selected_items_container in the returned view.
     */
    private View createChoiceView(final String key)
    {
        final View view = LayoutInflater.from(requireContext()).inflate(R.layout.recommend_choice_item, itemContainer, false);
        final TextView titleView = (TextView) view.findViewById(R.id.title_view);
        final TextView descView = (TextView) view.findViewById(R.id.desc_view);

        Map<String, String> choice = choiceInfo.get(key);
        titleView.setText(choice.get("title"));
        descView.setText(choice.get("description"));

        itemContainer.addView(view);
        final RoundButton selectButton = (RoundButton) view.findViewById(R.id.select_btn);
        DialogHelper.styleButton(selectButton, R.drawable.ic_edit, R.color.colorLightBlue);

        return view;
    }

    private void setupStateChoice()
    {
        Map<String, String> descMap = choiceInfo.get("state");
        String matchTitle = descMap.get("title");

        View viewChoice = createChoiceView("state");
        View selectButton = viewChoice.findViewById(R.id.select_btn);
        FlexboxLayout container = (FlexboxLayout) viewChoice.findViewById(R.id.selected_items_container);
        final List states = ListUtils.toMutableList(PathUtils.getStates());

        // Empty states are shown with the "All States" placeholder and left empty in criteria.
        if (criteria.states.size() == 0) {
            showSingleItem(container, "All States");
        }
        else {
            showItems(container, criteria.states);
        }

        selectButton.setOnClickListener(new StateSelectListener(this, matchTitle, states, container));
    }

    private void setupWaecChoice()
    {
        Map<String, String> descMap = choiceInfo.get("waec");
        String matchTitle = descMap.get("title");

        View viewChoice = createChoiceView("waec");
        View selectButton = viewChoice.findViewById(R.id.select_btn);
        FlexboxLayout container = (FlexboxLayout) viewChoice.findViewById(R.id.selected_items_container);
        // Seeds English Language with grade A in the stored grades before they are shown,
        // replacing any grade already held under that key.
        criteria.oLevelGrades.put("English Language", "A");

        showMapItems(container, criteria.oLevelGrades);

        selectButton.setOnClickListener(new SubjectDialogListener(this, matchTitle, container));
    }

    /**
     * The box must wrap a Spinner or the cast fails. When addIcon is true the drop-down widens to
     * 60% of the screen, for example 648 px on a 1080 px screen; SubjectDialogListener passes true
     * for subject boxes and false for grade boxes.
     */
    final void configureSpinner(WrappedInputBox box, boolean addIcon)
    {
        box.setAddFeedback(false);
        Spinner spinner = (Spinner) box.getInputBox();

        if (addIcon) {
            spinner.setDropDownWidth((int) (LayoutScaler.getScreenWidth() * 0.6));
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_recommend_courses_choice, container, false);
        final Gson gson = new Gson();

        // Parses the catalog texts for card descriptions, subject lists and faculty names, all
        // before criteria and the cards are set up.
        choiceInfo = gson.fromJson(SchoolCatalog.getCourseChoiceText(), choiceInfo.getClass());
        courseSubjects = new SubjectList(SchoolCatalog.getJambSubjectsText());
        subjectNames = new SubjectList(SchoolCatalog.getWaecSubjectsText());
        faculties = gson.fromJson(SchoolCatalog.getFacultiesText(), faculties.getClass());
        // criteria must be assigned before the setup methods run, since they read and write it.
        criteria = host.getApplicant();
        recommendButton = (RoundButton) view.findViewById(R.id.recommend_btn);

        results = new LinkedHashMap<>();
        itemContainer = (LinearLayout) view.findViewById(R.id.item_container);

        // Cards appear on screen in this call order, because createChoiceView appends each one.
        setupWaecChoice();
        setupJambChoice();
        setupFacultyChoice();
        setupOwnerChoice();
        setupStateChoice();
        setupCatchmentChoice();
        setupCompetitionChoice();

        DialogHelper.styleButton(recommendButton, R.drawable.ic_recommend, R.color.colorGreen);
        recommendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Incomplete criteria stop here, showing the applicant's own validation message.
                if (!criteria.isComplete()) {
                    Snackbar.make(itemContainer, criteria.getValidationError(), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                // The button stays disabled until onComplete so a second run cannot start while
                // one is pending.
                recommendButton.setEnabled(false);

                AsyncRunner.TaskCallback callback = new AsyncRunner.TaskCallback()
                {
                    @Override
                    public void onBefore()
                    {
                        // Clears earlier matches before the background run starts.
                        results.clear();
                    }

                    @Override
                    public void onComplete()
                    {
                        // The fragment may have been detached while the matcher ran, and
                        // requireContext and getString would then throw, so nothing more is done.
                        if (!isAdded()) return;
                        recommendButton.setEnabled(true);

                        // An empty result gets a message dialog instead of the host's results
                        // screen.
                        if (results.size() == 0) {
                            PathUtils.showMessage(requireContext(), "No course is found that match the information provided. Consider updating your information.", getString(R.string.recommend_courses));
                            return;
                        }
                        host.showResults(results);
                    }

                    @Override
                    public void onBackground()
                    {
                        RequirementMatcher reqMatcher = new RequirementMatcher(criteria);
                        // Replaces the results map outright with the matcher's output rather than
                        // filling the cleared one.
                        results = reqMatcher.getEligiblePrograms();
                    }
                };
                new AsyncRunner(callback).execute();
            }
        });

        return view;
    }
}
