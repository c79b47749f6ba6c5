/*
 * When the jamb card's button is tapped, opens a multi-choice dialog over
 * courseSubjects.getSubjectsWithoutEnglish(), pre-ticking criteria.utmeSubjects.
 * SubjectSelectCallback applies the result.
 */
package app.recommend;

import android.view.View;

import com.zenvotro.nicev.MultiChoiceDialog;
import com.google.android.flexbox.FlexboxLayout;

class SubjectSelectListener implements View.OnClickListener
{
    final RecommendCoursesFragment fragment;
    final String title;
    final FlexboxLayout layout;

    SubjectSelectListener(RecommendCoursesFragment fragment, String title, FlexboxLayout layout)
    {
        this.fragment = fragment;
        this.title = title;
        this.layout = layout;
    }

    @Override
    public void onClick(View v)
    {
        final MultiChoiceDialog dialog = new MultiChoiceDialog(fragment.requireContext(), title, fragment.courseSubjects.getSubjectsWithoutEnglish(), new SubjectSelectCallback(this));

        dialog.setItemLabel("subjects");
        dialog.setSelected(fragment.criteria.utmeSubjects);
        dialog.setSelectAll(true);
        // At least three subjects must stay chosen, and select-all is offered.
        dialog.setMinCount(3);
        dialog.show();
    }
}
