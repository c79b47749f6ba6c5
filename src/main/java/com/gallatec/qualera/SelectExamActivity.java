/*
 * Lists the exams named in AppConfig.dataItems, one row per available question set. An item with
 * both objective and theory content yields two rows, and any other item yields one. loadExams
 * builds the list in onCreate and again in every onResume, so the list is rebuilt each time the
 * screen is shown.
 */
package com.gallatec.qualera;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quiz.ContentConfig;
import app.ui.ExamListAdapter;
import app.util2.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class SelectExamActivity extends BaseActivity {

	RecyclerView examList;
	private ExamListAdapter examAdapter;


	private void loadExams() {
		examList = findViewById(R.id.recyclerView);
		examList.setLayoutManager(new LinearLayoutManager(this));
		// With no items there is nothing to list, so the screen closes.
		if(AppConfig.dataItems == null) {
			finish();
			return;
		}
		List<ContentConfig> names = new ArrayList<>();
		for (String dataItem : AppConfig.dataItems) {
			ContentConfig pref = new ContentConfig(this, dataItem);
			// An item with both kinds adds one entry of type 1 here and a fresh entry of type 2
			// below. For example, items A (both) and B (objective only) give A/1, A/2 and B/1.
			if(pref.hasObjectiveAndTheory()){
				pref.activeSetType = 1;
				names.add(pref);
				pref = new ContentConfig(this, dataItem);
				pref.activeSetType = 2;
			} else if(pref.hasObjective()){
				pref.activeSetType = 1;
			} else {
				pref.activeSetType = 2;
			}
			names.add(pref);
		}
		examAdapter = new ExamListAdapter(names, this);
		examList.setAdapter(examAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_exam);
		AppConfig.loadConfig();
		loadExams();
		// The check on the short name ignores case and picks which title string to use.
		int title = AppConfig.productShortName.toLowerCase().equals("putme")? R.string.select_institution: R.string.select_exam;
		setupToolbar(getString(title));
	}

	@Override
	public void onResume() {
		super.onResume();
		loadExams();
	}


	@Override
	public String getScreenName() {
		return "select_exam";
	}
}
