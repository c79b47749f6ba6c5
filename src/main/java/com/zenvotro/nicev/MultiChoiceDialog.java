/*
 * Shows a list of strings as checkboxes inside a FormDialogBuilder dialog and reports the chosen
 * ones to a SelectionListener. The setters fill fields that show reads each time it builds a fresh
 * dialog. Items in preselected are checked and disabled, items in selected are checked but
 * editable, and an optional Select All box sets every item box at once. On Okay the checked items
 * are collected and tested against the min, max and exact counts. They are then either passed to
 * onSelected or reported in an error dialog whose Re-select button calls show again.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceDialog {

    /**
     * A minCount or maxCount of zero, and an exactCount of zero or below, switches that limit off;
     * only positive values are enforced.
     */
    private int minCount = 0, maxCount = 0, exactCount = -1;
    private boolean selectAll = false;
    private String itemLabel = "items";
    private Context context;
    private List<String> items, preselected,selected;
    private SelectionListener listener;
    private String title;

    public MultiChoiceDialog(Context context, String title, List<String> items, SelectionListener listener) {
        this.context = context;
        this.title = title;
        this.items = items;
        this.listener = listener;
        this.preselected = new ArrayList<>();
        this.selected = new ArrayList<>();
    }

    /**
     * Both buttons end the error dialog: Cancel reports cancel to the listener, and Re-select
     * rebuilds the choice dialog. That dialog starts from the rejected selection, because the Okay
     * handler has already replaced selected before calling this.
     */
    private void showError(String message){
        AlertDialog.Builder errBuilder = new AlertDialog.Builder(context);
        errBuilder.setMessage(message);
        errBuilder.setCancelable(false);
        errBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.cancel();
            }
        });

        errBuilder.setTitle(title);
        errBuilder.setPositiveButton("Re-select", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                show();
            }
        });

        errBuilder.show();
    }

    /**
     * The list is kept by reference and read with contains both when drawing and when counting;
     * its items are always added to the result.
     */
    public void setPreselected(List<String> preselected) {
        this.preselected = preselected;
    }

    public void setExactCount(int exactCount) {
        this.exactCount = exactCount;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public void setItemLabel(String itemLabel) {
        this.itemLabel = itemLabel;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public void setSelected(List<String> selected) {
        this.selected = selected;
    }

    public void show(){
        final int count = items.size();
        final Context ctx = context;
        final FormDialogBuilder builder = new FormDialogBuilder(ctx);
        // Row height of 30 density-independent pixels converted to screen pixels with the system
        // display metrics; at density 2.0 this is 60.
        final int h = (int)(30 * Resources.getSystem().getDisplayMetrics().density);
        // Filled in item order by the loop below, so boxes[n] matches items.get(n) in the Okay
        // handler; the Select All listener can only fire after show, once every slot is set.
        final CheckBox[] boxes = new CheckBox[count];

        if(selectAll){
            CheckBox all = builder.addCheckBox("Select All", 1.0f, h, false, true, null);

            all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    for (CheckBox _b : boxes) {
                        _b.setChecked(b);
                    }
                }
            });

            LineTextView lv = new LineTextView(context);
            lv.setLineWidth(2);
            lv.setTextColor(Color.GRAY);
            builder.addView(lv, 1.0f, true);
        }

        for (int n = 0; n < count; n++) {
            final String s = items.get(n);
            CheckBox b = builder.addCheckBox(s,1.0f, h, false,true, null);

            // Preselected boxes are checked and locked, since their items are added to the result
            // regardless of the box state.
            if(this.preselected.contains(s)){
                b.setChecked(true);
                b.setEnabled(false);
            }

            if(selected.contains(s)){
                b.setChecked(true);
            }

            boxes[n] = b;
        }

        builder.setTitle(title);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.cancel();
            }
        });

        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new list on each Okay so earlier results are not kept. Preselected items go
                // first, then checked items in item order, skipping any already added from
                // preselected so none is counted twice.
                selected = new ArrayList<>();
                selected.addAll(preselected);

                for(int n = 0; n < count; n++){
                    if(boxes[n].isChecked()){
                        String s = items.get(n);

                        if(!preselected.contains(s)) {
                            selected.add(s);
                        }
                    }
                }

                // Checks run in the order min, max, exact, and the first failure stops here. With
                // minCount 2 and one item checked, the error reads "You cannot select less than 2
                // items" and onSelected is not called.
                int sCount = selected.size();

                if(minCount > 0 && sCount < minCount){
                    showError("You cannot select less than " + minCount + " " + itemLabel);
                    return;
                }

                if(maxCount > 0 && sCount > maxCount){
                    showError("You cannot select more than " + maxCount + " " + itemLabel);
                    return;
                }

                // This can overlap the other limits: with maxCount 3 and exactCount 2, choosing 3
                // passes the max check but fails here.
                if(exactCount > 0 && sCount != exactCount){
                    showError("You must select exactly " + exactCount + " " + itemLabel);
                    return;
                }

                listener.onSelected(selected);
            }
        });

        builder.show();
    }

    /**
     * onSelected receives the final list; cancel is called from the Cancel button of either the
     * choice dialog or the error dialog.
     */
    public interface SelectionListener{
        void onSelected(List<String> selectedItems);
        void cancel();
    }
}
