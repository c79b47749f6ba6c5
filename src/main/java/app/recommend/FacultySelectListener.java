/*
 * Opens a multi-choice dialog over the fragment's full faculty list, pre-ticking the criteria's
 * current faculties. Select-all is offered and at least one faculty must stay chosen;
 * FacultySelectCallback receives the result.
 */
package app.recommend;

import android.view.View;

import com.zenvotro.nicev.MultiChoiceDialog;
import com.google.android.flexbox.FlexboxLayout;

class FacultySelectListener implements View.OnClickListener
{
    final RecommendCoursesFragment fragment;
    final String title;
    final FlexboxLayout layout;

    FacultySelectListener(RecommendCoursesFragment fragment, String title, FlexboxLayout layout)
    {
        this.fragment = fragment;
        this.title = title;
        this.layout = layout;
    }

    @Override
    public void onClick(View v)
    {
        final MultiChoiceDialog dialog = new MultiChoiceDialog(fragment.requireContext(), title, fragment.faculties, new FacultySelectCallback(this));

        dialog.setItemLabel("faculties");
        dialog.setSelected(fragment.criteria.faculties);
        dialog.setSelectAll(true);
        dialog.setMinCount(1);
        dialog.show();
    }
}
