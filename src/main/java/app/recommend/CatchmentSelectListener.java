/*
 * When the catchment card's button is tapped, opens a picker over the state list, preselecting the
 * stored value so the dialog reflects the current criteria. CatchmentSelectCallback writes the
 * result back.
 */
package app.recommend;

import android.view.View;

import com.zenvotro.nicev.MultiChoiceDialog;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import app.util2.ListUtils;
import app.util2.PathUtils;

class CatchmentSelectListener implements View.OnClickListener
{
    final RecommendCoursesFragment fragment;
    final String title;
    final FlexboxLayout layout;

    CatchmentSelectListener(RecommendCoursesFragment fragment, String title, FlexboxLayout layout)
    {
        this.fragment = fragment;
        this.title = title;
        this.layout = layout;
    }

    @Override
    public void onClick(View v)
    {
        final MultiChoiceDialog dialog = new MultiChoiceDialog(fragment.requireContext(), title, ListUtils.toMutableList(PathUtils.getStates()), new CatchmentSelectCallback(this));

        dialog.setItemLabel("state");
        // Only a non-blank value is preselected, so the empty string the callback stores after an
        // empty pick opens with nothing ticked.
        final List<String> selected = new ArrayList<>();
        if (!PathUtils.isBlank(fragment.criteria.requiredSubject)) {
            selected.add(fragment.criteria.requiredSubject);
        }
        dialog.setSelected(selected);
        dialog.setSelectAll(false);
        // A maximum of one with no minimum lets the user pick one state or none.
        dialog.setMaxCount(1);
        dialog.show();
    }
}
