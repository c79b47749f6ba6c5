/*
 * Validates the grades form when its Okay button is tapped. It reads each row's subject and grade,
 * drops blank and repeated subjects, and requires at least five to remain. On success it replaces
 * the criteria's grades and the card's chips and dismisses the dialog; otherwise it shows a
 * snackbar and leaves the dialog open for correction.
 */
package app.recommend;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenvotro.nicev.FormDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util2.PathUtils;

class SubjectConfirmListener implements View.OnClickListener
{
    final SubjectDialogListener parent;
    final FormDialogBuilder builder;
    final int count;
    final String namePrefix;
    final String gradePrefix;
    final AlertDialog dialog;

    SubjectConfirmListener(SubjectDialogListener parent, FormDialogBuilder builder, int count, String namePrefix, String gradePrefix, AlertDialog dialog)
    {
        this.parent = parent;
        this.builder = builder;
        this.count = count;
        this.namePrefix = namePrefix;
        this.gradePrefix = gradePrefix;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        final List<String> converted = new ArrayList<>();
        final Map<String, String> values = builder.getValues();
        final LinkedHashMap<String, String> subjGrades = new LinkedHashMap<>();

        // Keys are the prefix plus the row index, for example "subjectbox0" to "subjectbox8" for a
        // count of 9; the first row naming a subject wins.
        for (int i = 0; i < count; i++) {
            final String subject = values.get(namePrefix + i);
            if (PathUtils.isBlank(subject) || subjGrades.containsKey(subject)) {
                // empty or duplicate subject is not allowed
                continue;
            }

            final String grade = values.get(gradePrefix + i);
            converted.add(subject + ": " + grade);
            subjGrades.put(subject, grade);
        }

        // Counted after filtering: rows English Language, Mathematics, Mathematics, blank,
        // Physics, Chemistry give four distinct subjects and are rejected.
        if (converted.size() < 5) {
            Snackbar.make(parent.fragment.itemContainer, "Select at least 5 subjects.", Snackbar.LENGTH_SHORT).show();
            return;
        }

        // The LinkedHashMap keeps subjects in row order, so the form reopens in the same order.
        parent.fragment.criteria.oLevelGrades = subjGrades;
        parent.fragment.showItems(parent.layout, converted);

        dialog.dismiss();
    }
}
