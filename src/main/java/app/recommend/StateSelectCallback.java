/*
 * Stores the states picked in the dialog as criteria.states, keeping the dialog's list object, and
 * redraws the state card's chips.
 */
package app.recommend;

import java.util.List;

import com.zenvotro.nicev.MultiChoiceDialog;

class StateSelectCallback implements MultiChoiceDialog.SelectionListener
{
    final StateSelectListener parent;

    StateSelectCallback(StateSelectListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onSelected(List<String> selected)
    {
        parent.fragment.criteria.states = selected;
        parent.fragment.showItems(parent.layout, selected);
    }

    @Override
    public void cancel()
    {

    }
}
