/*
 * Applies the catchment dialog's result. The single chosen state goes into the fragment's
 * criteria.requiredSubject and the card's chips are redrawn; an empty pick clears the value to an
 * empty string instead.
 */
package app.recommend;

import java.util.List;

import com.zenvotro.nicev.MultiChoiceDialog;

class CatchmentSelectCallback implements MultiChoiceDialog.SelectionListener
{
    final CatchmentSelectListener parent;

    CatchmentSelectCallback(CatchmentSelectListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onSelected(List<String> selected)
    {
        // An empty pick shows "Ignore Catchment Area", the same label setupCatchmentChoice uses
        // for a blank value.
        if (selected.size() == 0) {
            parent.fragment.criteria.requiredSubject = "";
            parent.fragment.showSingleItem(parent.layout, "Ignore Catchment Area");
        } else {
            parent.fragment.criteria.requiredSubject = selected.get(0);
            parent.fragment.showItems(parent.layout, selected);
        }
    }

    @Override
    public void cancel()
    {

    }
}
