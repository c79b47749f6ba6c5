/*
 * Opens a multi-choice dialog over the state list built by setupStateChoice, pre-ticking
 * criteria.states. Select-all is offered and at least one state is required; StateSelectCallback
 * applies the result.
 */
package app.recommend;

import android.view.View;

import com.zenvotro.nicev.MultiChoiceDialog;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

class StateSelectListener implements View.OnClickListener
{
    final RecommendCoursesFragment fragment;
    final String title;
    final List states;
    final FlexboxLayout layout;

    StateSelectListener(RecommendCoursesFragment fragment, String title, List states, FlexboxLayout layout)
    {
        this.fragment = fragment;
        this.title = title;
        this.states = states;
        this.layout = layout;
    }

    @Override
    public void onClick(View v)
    {
        final MultiChoiceDialog dialog = new MultiChoiceDialog(fragment.requireContext(), title, states, new StateSelectCallback(this));

        dialog.setItemLabel("states");
        // criteria.states is empty until the first confirmed pick, while the card shows "All
        // States".
        dialog.setSelected(fragment.criteria.states);
        dialog.setSelectAll(true);
        dialog.setMinCount(1);
        dialog.show();
    }
}
