/*
 * Opens a one-pick dialog over CompetitiveLevels.levels, preselecting the entry that
 * criteria.maxLevel points to. LevelSelectCallback turns the choice back into a number.
 */
package app.recommend;

import android.view.View;

import com.zenvotro.nicev.MultiChoiceDialog;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import app.util2.ListUtils;

class LevelSelectListener implements View.OnClickListener
{
    final RecommendCoursesFragment fragment;
    final String title;
    final FlexboxLayout layout;

    LevelSelectListener(RecommendCoursesFragment fragment, String title, FlexboxLayout layout)
    {
        this.fragment = fragment;
        this.title = title;
        this.layout = layout;
    }

    @Override
    public void onClick(View v)
    {
        final MultiChoiceDialog dialog = new MultiChoiceDialog(fragment.requireContext(), title, ListUtils.toMutableList(CompetitiveLevels.levels), new LevelSelectCallback(this));

        dialog.setItemLabel("level");
        final List<String> selected = new ArrayList<>();
        // maxLevel is 1-based, so it must lie between 1 and the number of levels; the 5 set by
        // setupCompetitionChoice selects levels[4].
        selected.add(CompetitiveLevels.levels[fragment.criteria.maxLevel - 1]);

        dialog.setSelected(selected);
        dialog.setSelectAll(false);
        // An exact count of one guarantees the callback's selected.get(0) has an element.
        dialog.setExactCount(1);
        dialog.show();
    }
}
