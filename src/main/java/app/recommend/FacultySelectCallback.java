/*
 * Stores the faculties picked in the dialog as criteria.faculties, keeping the list object the
 * dialog passes, and redraws the faculty card's chips from that list.
 */
package app.recommend;

import java.util.List;

import com.zenvotro.nicev.MultiChoiceDialog;

class FacultySelectCallback implements MultiChoiceDialog.SelectionListener
{
    final FacultySelectListener parent;

    FacultySelectCallback(FacultySelectListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onSelected(List<String> selected)
    {
        parent.fragment.criteria.faculties = selected;
        parent.fragment.showItems(parent.layout, selected);
    }

    @Override
    public void cancel()
    {

    }
}
