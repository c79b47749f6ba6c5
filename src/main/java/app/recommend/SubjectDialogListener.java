/*
 * Builds and shows the grades form when the waec card's button is tapped. The form has nine rows,
 * each a subject spinner and a grade spinner, prefilled from criteria.oLevelGrades in its
 * iteration order; rows past the stored subjects start blank with grade A. After show(), the Okay
 * button is rewired to SubjectConfirmListener, which reads the same "subjectbox"/"gradebox" keys
 * back and decides whether the dialog closes.
 */
package app.recommend;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.zenvotro.nicev.FormDialogBuilder;
import com.zenvotro.nicev.WrappedInputBox;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import app.util2.LayoutScaler;
import app.util2.ListUtils;

class SubjectDialogListener implements View.OnClickListener
{
    final RecommendCoursesFragment fragment;
    final String title;
    final FlexboxLayout layout;

    SubjectDialogListener(RecommendCoursesFragment fragment, String title, FlexboxLayout layout)
    {
        this.fragment = fragment;
        this.title = title;
        this.layout = layout;
    }

    @Override
    public void onClick(View v)
    {
        final FormDialogBuilder builder = new FormDialogBuilder(fragment.requireContext());
        builder.addTextView(1.0F, "Select at least 5 subjects.", true, "");

        final List<String> keys = ListUtils.toArrayList(fragment.criteria.oLevelGrades.keySet());
        // With no stored grades, the first row offers English Language, graded A because the map
        // has no entry for it.
        if (keys.size() == 0) {
            keys.add("English Language");
        }
        final List<String> selection = new ArrayList<>(fragment.subjectNames.getSubjects());
        // The blank entry at index 0 lets a row be left unused; the confirm step skips blank
        // subjects.
        selection.add(0, ""); // allow empty item

        // Stored subjects beyond the ninth are not shown, so they are dropped when the form is
        // confirmed.
        for (int i = 0; i < 9; i++) {
            String subject = "";
            String grade = "A";

            if (i < keys.size()) {
                subject = keys.get(i);
                if (fragment.criteria.oLevelGrades.containsKey(subject)) {
                    grade = fragment.criteria.oLevelGrades.get(subject);
                }
            }
            // Converts 70 dp to pixels, for example 140 px at density 2.0.
            final int width = (int) (70 * LayoutScaler.getDensity());
            final WrappedInputBox nameBox = builder.addListInput("Subject " + (i + 1), 0.65f, width, selection, subject, false, "subjectbox" + i);
            fragment.configureSpinner(nameBox, true);

            final WrappedInputBox gradeBox = builder.addArrayInput("Grade", 0.35f, width, GradeClassifier.grades, grade, false, "gradebox" + i);
            fragment.configureSpinner(gradeBox, false);
        }

        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Okay", null);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Replacing the positive button's click listener after show() stops the button from
        // closing the dialog by itself, so a rejected entry stays editable. The count of 9 and the
        // prefixes must match the loop above.
        Button okayButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okayButton.setOnClickListener(new SubjectConfirmListener(this, builder, 9, "subjectbox", "gradebox", dialog));
    }
}
