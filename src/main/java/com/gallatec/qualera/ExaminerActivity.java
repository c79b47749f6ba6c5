/*
 * Lets the user pick a subject and a year of the examiners' report, then opens
 * ExaminerContentActivity with both. onCreate loads the catalog synchronously and fills the
 * subject spinner. Each subject selection reloads the year spinner from that subject's subsets.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import app.subscription.ExamLoader;
import app.subscription.ExamPaper;
import app.subscription.SubjectDocument;
import app.util2.AppConfig;
import app.util2.PathUtils;

    public class ExaminerActivity extends BaseActivity {
        Spinner subjectSpinner;
        Spinner yearSpinner;
        Button proceedButton;
        /**
         * Objective section of the first subject from ExamLoader; its subjectIds fill the subject
         * spinner.
         */
        SubjectDocument catalog;





        /**
         * Both selections are passed as strings under the keys subject and year, which
         * ExaminerContentActivity reads.
         */
        private void openContent() {
            String subject = subjectSpinner.getSelectedItem().toString();
            String year = yearSpinner.getSelectedItem().toString();
            Intent intent = new Intent(this, ExaminerContentActivity.class);
            intent.putExtra("subject", subject);
            intent.putExtra("year", year);
            startActivity(intent);
        }

        /**
         * Rebuilds the year spinner for the subject and keeps the previous year if the new subject
         * also has it. With 2019 selected and subsets [2018, 2019], position 1 is restored;
         * otherwise the adapter's default first item stays selected.
         */
        private void loadYears(String subject) {
            ExamPaper paper = this.catalog.getSubject(subject);
            String currentSelectedYear ="";
            if (yearSpinner.getSelectedItem() != null) {
                currentSelectedYear = yearSpinner.getSelectedItem().toString();
            }
            yearSpinner.setAdapter(PathUtils.createSpinnerAdapter(this, paper.subsets));
            if (currentSelectedYear.length() > 0 && PathUtils.contains(paper.subsets, currentSelectedYear)) {
                int position = PathUtils.indexOf(paper.subsets, currentSelectedYear);
                yearSpinner.setSelection(position);
            }

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_examiner);
            subjectSpinner = findViewById(R.id.subject);
            yearSpinner = findViewById(R.id.year);
            proceedButton = findViewById(R.id.proceed);
            this.catalog = new ExamLoader(AppConfig.lectureDir, AppConfig.examName, true).getFirstSubject().objectiveSection;
            subjectSpinner.setAdapter(PathUtils.createSpinnerAdapter(this, this.catalog.subjectIds));
            subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                    loadYears(subjectSpinner.getSelectedItem().toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openContent();
                }
            });
            this.setupToolbar("Examiners' Report");

        }

        @Override
        public String getScreenName() {
            return "examiner_report_select";
        }
    }
