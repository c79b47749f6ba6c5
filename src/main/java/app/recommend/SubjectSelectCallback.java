/*
 * Stores the subjects picked in the dialog as criteria.utmeSubjects, keeping the dialog's list
 * object, and redraws the jamb card's chips.
 */
package app.recommend;

import java.util.List;

import com.zenvotro.nicev.MultiChoiceDialog;

class SubjectSelectCallback implements MultiChoiceDialog.SelectionListener
{
    final SubjectSelectListener parent;

    SubjectSelectCallback(SubjectSelectListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onSelected(List<String> selected)
    {
        parent.fragment.criteria.utmeSubjects = selected;
        parent.fragment.showItems(parent.layout, selected);
    }

    @Override
    public void cancel()
    {

    }
}
