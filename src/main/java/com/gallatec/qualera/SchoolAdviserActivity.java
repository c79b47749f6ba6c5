/*
 * Runs a two-step adviser. The first page lets the user pick a category, optionally narrow its
 * courses by starting letter, and pick a course. The second page lists the course requirements
 * found for that course. Both pages are inflated once in onCreate and served by
 * CampusPagerAdapter, and only goToPage and the results callback change the page. LoadDataTask
 * loads the category-to-courses map once and, in the same step, wires the spinners and the advice
 * button, so page 2 cannot be requested before the map exists. loadResults fetches the results
 * asynchronously, and the pager moves to page 2 only when that fetch succeeds.
 */
package com.gallatec.qualera;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import app.quiz.ApiError;
import app.quiz.DataManager;
import app.recommend.CourseRequirement;
import app.recommend.SchoolCatalog;
import app.ui.SchoolAdviserAdapter;
import app.util2.ListUtils;
import app.util2.PathUtils;
import app.util2.ResultCallback;
import app.util2.ViewPagerTransformer;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.qualera.gen.CustomViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class SchoolAdviserActivity extends BaseActivity {

	/**
	 * Both pages are inflated once and handed back unchanged by CampusPagerAdapter, so their
	 * widgets and listeners survive page switches.
	 */
	View layoutPage1, layoutPage2;
	private CustomViewPager viewPager;
	private ProgressBar progressBar;
	/**
	 * Maps each category label to its course names. It stays null until LoadDataTask succeeds, and
	 * showCategoryPage uses that null to decide whether to load. The lists are sorted in place
	 * whenever a category or letter is picked.
	 */
	LinkedHashMap<String, ArrayList<String>> dataSets = null;	
	/**
	 * Both stay null until the map has loaded. loadResults reads both, and the advice button that
	 * leads there gets its listener in the same step that sets them.
	 */
	Spinner categorySpinner=null, courseSpinner=null;	
	Context context;
	/**
	 * Page last requested through goToPage. onBackPressed reads it to step back, and the results
	 * callback reads it to choose the page to show.
	 */
	int currentPage = 0;
	private CampusPagerAdapter campusPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_adviser);

		context = this;
		progressBar = findViewById(R.id.progress_bar);
		LayoutInflater inflater = LayoutInflater.from(this);
		
		// Inflating without a parent drops the root's XML layout params, so the next line sets
		// full-size params itself.
		layoutPage1 = inflater.inflate(R.layout.school_adviser_page1, null);
		layoutPage1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		layoutPage2 = inflater.inflate(R.layout.school_adviser_page2, null);
		layoutPage2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		setupToolbar(getString(R.string.school_adviser_name));
	
		viewPager = 	findViewById(R.id.viewpager);
		viewPager.setPageTransformer(true, new ViewPagerTransformer());
		campusPagerAdapter = new CampusPagerAdapter();
		
		// With paging off, a swipe cannot reach the results page. Only goToPage and the results
		// callback move the pager.
		viewPager.setPagingEnabled(false);
		viewPager.setAdapter(campusPagerAdapter);
		goToPage(0);
	}

	/**
	 * Loads the category-to-courses map off the main thread and then wires up the page-1 spinners.
	 * A null result, from any exception, hides the progress bar and shows a message instead.
	 */
	private class LoadDataTask extends AsyncTask<String, Void, LinkedHashMap<String, ArrayList<String>>> {

		/**
		 * Set by showCategoryPage before execute, and used to build every spinner adapter.
		 */
		public Context context;
		
		@Override
		protected LinkedHashMap<String, ArrayList<String>> doInBackground(String... strings) {
			try {
				return SchoolCatalog.loadSubjectMap();
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(LinkedHashMap<String, ArrayList<String>> result) {
			if (result == null) {
				progressBar.setVisibility(View.GONE);
				Snackbar.make(viewPager, "Could not load subjects", Snackbar.LENGTH_LONG).show();
				return;
			}
			dataSets = result;
			categorySpinner = layoutPage1.findViewById(R.id.degree_category_select);
			TextView totalCourse = layoutPage1.findViewById(R.id.total_course);
			Spinner filterSelect = layoutPage1.findViewById(R.id.filter_select);
			List<String> letters = ListUtils.fromArray(getResources().getStringArray(R.array.letters_array));
			// The placeholder at index 0 is what the filter listener treats as position 0, meaning
			// no letter filter.
			letters.add(0, "-- Select Starting Letter --");
			filterSelect.setAdapter(PathUtils.createArrayAdapter(context, letters));
			courseSpinner = layoutPage1.findViewById(R.id.course_select);
			final View getAdviceButton = layoutPage1.findViewById(R.id.get_advice);
			ArrayAdapter<String> adapter1 = PathUtils.createArrayAdapter(context, ListUtils.fromSet(dataSets.keySet()));
			categorySpinner.setAdapter(adapter1);

			categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					String selectedSch = categorySpinner.getSelectedItem().toString();
					ArrayList<String> scs = dataSets.get(selectedSch);
					// This sorts the list held in dataSets itself, so later lookups for this
					// category see it already sorted.
					Collections.sort(scs);
					ArrayAdapter<String> adapter3 = PathUtils.createArrayAdapter(context, scs);
					// The total counts the whole category, not the letter-filtered subset.
					totalCourse.setText("Total: "+ListUtils.formatNumber(adapter3.getCount()));
					courseSpinner.setAdapter(adapter3);
					// Resets the letter filter so a letter chosen for the previous category does
					// not carry over.
					filterSelect.setSelection(0);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});

			filterSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					ArrayAdapter<String> adapter;
					String selectedSch = categorySpinner.getSelectedItem().toString();
					ArrayList<String> scs = dataSets.get(selectedSch);
					Collections.sort(scs);
					// Position 0 is the placeholder, so the full sorted list is shown.
					if(i == 0){
						adapter = PathUtils.createArrayAdapter(context, scs);						
					} else {
						String selectedLetter = filterSelect.getSelectedItem().toString();
						List<String> studentsAlphabetically = new ArrayList<String>();
						for (String sc: scs) {
							// The course name is upper-cased before the check, so with letter
							// entry "B" both "Biology" and "botany" are kept.
							if(sc.toUpperCase().startsWith(selectedLetter)){
								studentsAlphabetically.add(sc);
							}
						}
						// When no course matches, the full list is shown with a message instead of
						// an empty filtered list.
						if(studentsAlphabetically.size() > 0) {
							adapter = PathUtils.createArrayAdapter(context, studentsAlphabetically);
						} else {
							adapter = PathUtils.createArrayAdapter(context, scs);
							Snackbar.make(viewPager, "No course starts with " + selectedLetter, Snackbar.LENGTH_LONG).show();
						}
					}
					courseSpinner.setAdapter(adapter);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});
			
			getAdviceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
						// Stays disabled until the results callback re-enables it, so repeated
						// taps cannot start several fetches.
						getAdviceButton.setEnabled(false);
						goToPage(1);
				}
			});
			categorySpinner.setSelection(0);
			progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads the chosen category and course, shows the progress bar and asks DataManager for the
	 * catalog of that category's type. On success it searches that catalog for the course, shows
	 * the applicant total, fills the list and only then moves the pager. Both spinners must
	 * already hold a selection, or getSelectedItem returns null and toString fails.
	 */
	private void loadResults(final RecyclerView recyclerView) {
		SchoolAdviserActivity context = this;

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		String selectedSchool = categorySpinner.getSelectedItem().toString();
		String selectedCourse = courseSpinner.getSelectedItem().toString();

		ResultCallback<SchoolCatalog> callback = new ResultCallback<SchoolCatalog>() {
			@Override
			public void onSuccess(SchoolCatalog db) {
				List<CourseRequirement> results = db.findCourses(selectedCourse, true);
				int total = 0;
				for (CourseRequirement result: results) {
					// scoreType holds each school's number of applicants for the course (the
					// adapter shows its band as the applicants), so their sum is the total.
					total += result.scoreType;
				}
				// For example, three results with 120, 80 and 40 give a formatted total of 240.
				String message = String.format("Total number of applicants: %s", ListUtils.formatNumber(total));
				Snackbar.make(viewPager, message, Snackbar.LENGTH_LONG).show();
				SchoolAdviserAdapter examListAdapter = new SchoolAdviserAdapter(results, context);
				recyclerView.setAdapter(examListAdapter);
				progressBar.setVisibility(View.GONE);
				// Re-enables the advice button that its click handler disabled.
				layoutPage1.findViewById(R.id.get_advice).setEnabled(true);
				Toolbar toolbar = findViewById(R.id.toolbar);
				// The subtitle names the course the results are for, and showCategoryPage clears
				// it again.
				toolbar.setSubtitle(courseSpinner.getSelectedItem().toString());
				// goToPage set currentPage to 1 before the fetch. If back was pressed in the
				// meantime it is 0, and the pager stays on the category page.
				viewPager.setCurrentItem(currentPage);
			}

			@Override
			public void onError(ApiError error) {
			}
		};
		progressBar.setVisibility(View.VISIBLE);
		DataManager.fetchAsync(SchoolCatalog.typeFromLabel(selectedSchool), callback);

	}
	
	/**
	 * Records the page before showing it, because the back handler and the results callback both
	 * read currentPage. Values other than 0 and 1 only update the field.
	 */
	private void goToPage(int page){
		currentPage = page;
		if(page == 0){
			showCategoryPage();
		} else if(page == 1){
			showResultsPage();
		}
	}
	
	/**
	 * Switches to page 1 at once. The map loads only while dataSets is still null, so coming back
	 * keeps the earlier spinner choices.
	 */
	private void showCategoryPage(){
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setSubtitle("");		
		viewPager.setCurrentItem(currentPage);
		if(dataSets != null) return;
		progressBar.setVisibility(View.VISIBLE);
		LoadDataTask adviceTask = new LoadDataTask();
		adviceTask.context = SchoolAdviserActivity.this;
		adviceTask.execute();
	}
	
	private void showResultsPage(){
		RecyclerView recyclerView = layoutPage2.findViewById(R.id.recyclerView);
		loadResults(recyclerView);
	}
	
	@Override
	public void onBackPressed() {
		// From the results page this steps back to the category page, and from the first page it
		// closes the activity.
		if(currentPage == 0) finish(); else goToPage(currentPage - 1);
	}




	/**
	 * Returns the same prebuilt view for position 0 or 1 each time and uses that view as its own
	 * key, so isViewFromObject compares by identity.
	 */
	class CampusPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject( View view,  Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup viewGroup, int position) {
			View view;
			if(position == 0) view = layoutPage1;
			else if(position==1) view = layoutPage2;
			else view = null;		
			viewGroup.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}


	@Override
	public String getScreenName() {
		return "school_finder";
	}

    @Override
    protected void setupToolbar(String pageTitle) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Scroll flags of 0 keep the toolbar fixed instead of letting it scroll with the content.
        p.setScrollFlags(0);
        toolbar.setLayoutParams(p);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(pageTitle);
		toolbar.setTitle(pageTitle);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The navigation arrow goes through onBackPressed, so on the results page it steps back a
        // page instead of leaving.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
