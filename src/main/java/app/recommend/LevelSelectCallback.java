/*
 * Converts the one level picked in the dialog into the number criteria.maxLevel and redraws the
 * competition card.
 */
package app.recommend;

import java.util.List;

import com.zenvotro.nicev.MultiChoiceDialog;

import app.util2.PathUtils;

class LevelSelectCallback implements MultiChoiceDialog.SelectionListener
{
    final LevelSelectListener parent;

    LevelSelectCallback(LevelSelectListener parent)
    {
        this.parent = parent;
    }

    /**
     * Picking the item at index 2 of CompetitiveLevels.levels stores 3. selected.get(0) relies on
     * the listener's exact count of one.
     */
    @Override
    public void onSelected(List<String> selected)
    {
        // levels are stored 1-based
        parent.fragment.criteria.maxLevel = PathUtils.indexOf(CompetitiveLevels.levels, selected.get(0)) + 1;
        parent.fragment.showItems(parent.layout, selected);
    }

    @Override
    public void cancel()
    {

    }
}
