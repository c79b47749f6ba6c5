/*
 * Opens a multi-choice dialog over the ownership types handed in by setupOwnerChoice, pre-ticking
 * criteria.owners. Select-all is offered with a minimum of one, and OwnerSelectCallback applies
 * the result.
 */
package app.recommend;

import android.view.View;

import com.zenvotro.nicev.MultiChoiceDialog;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

class OwnerSelectListener implements View.OnClickListener
{
    final RecommendCoursesFragment fragment;
    final String title;
    final FlexboxLayout layout;
    /**
     * This is the same list object setupOwnerChoice assigns to criteria.owners when none were
     * stored, so both start out as one instance.
     */
    final List owners;

    OwnerSelectListener(RecommendCoursesFragment fragment, String title, List owners, FlexboxLayout layout)
    {
        this.fragment = fragment;
        this.title = title;
        this.owners = owners;
        this.layout = layout;
    }

    @Override
    public void onClick(View v)
    {
        final MultiChoiceDialog dialog = new MultiChoiceDialog(fragment.requireContext(), title, owners, new OwnerSelectCallback(this));

        dialog.setItemLabel("owners");
        dialog.setSelected(fragment.criteria.owners);
        dialog.setSelectAll(true);
        dialog.setMinCount(1);
        dialog.show();
    }
}
