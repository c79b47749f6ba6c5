/*
 * Stores the ownership types picked in the dialog as criteria.owners, keeping the dialog's list
 * object, and redraws the owner card's chips.
 */
package app.recommend;

import java.util.List;

import com.zenvotro.nicev.MultiChoiceDialog;

class OwnerSelectCallback implements MultiChoiceDialog.SelectionListener
{
    final OwnerSelectListener parent;

    OwnerSelectCallback(OwnerSelectListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onSelected(List<String> selected)
    {
        parent.fragment.criteria.owners = selected;
        parent.fragment.showItems(parent.layout, selected);
    }

    @Override
    public void cancel()
    {

    }
}
