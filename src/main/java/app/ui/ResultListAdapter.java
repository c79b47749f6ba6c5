/*
 * Shows stored Record results as rows with an initial letter, a score line, a duration and a date.
 * Listeners are attached once per holder in its constructor and read holder.position, which each
 * bind updates, so a recycled row acts on the entry it currently shows. A row tap opens a
 * ResultDialog for that record; the menu button opens a list dialog whose choice deletes the
 * record through Record's static methods and shows a snackbar. setItems swaps the whole list and
 * redraws every row.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.gallatec.qualera.R;
import com.qualera.db.Record;

import app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class ResultListAdapter extends RecyclerView.Adapter<ResultListAdapter.ResultViewHolder> {
    private List<Record> items = new ArrayList<>();
    private Context context;

    /**
     * An inner class, so its listeners can reach the adapter's items and context.
     */
    public class ResultViewHolder extends RecyclerView.ViewHolder {
        public View clickLayout = null;
        public ImageView menuButton;
        public TextView icon, scoreView, timeView, dateView;
        /**
         * Holds 0 until onBindViewHolder sets it.
         */
        public int position = 0;

        public ResultViewHolder(View itemView) {
            super(itemView);
            clickLayout = itemView.findViewById(R.id.click_layout);
            icon = (TextView) itemView.findViewById(R.id.icon);
            scoreView = (TextView) itemView.findViewById(R.id.result_score);
            timeView = (TextView) itemView.findViewById(R.id.result_time);
            dateView = (TextView) itemView.findViewById(R.id.result_date);
            menuButton = (ImageView) itemView.findViewById(R.id.item_menu);

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setItems(R.array.menu_action, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The chosen index i is not read, so every entry of
                            // R.array.menu_action leads to the deletion below.
                            Record item = items.get(position);

                            // With two or more records, only this record's id is deleted; when it
                            // is the only one in the list, clearAll is called instead.
                            if (items.size() > 1) {
                                List<Long> ids = new ArrayList<>();
                                ids.add(item.id);
                                Record.deleteByIds(ids, null);
                            } else {
                                Record.clearAll(null);
                            }

                            // The snackbar is anchored on the tapped menu button.
                            Snackbar.make(view, context.getString(R.string.result_deleted), Snackbar.LENGTH_LONG).show();
                        }
                    });
                    builder.show();
                }
            });

            clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The record is looked up at tap time, so it matches the row's latest bind.
                    Record effectiveItem = items.get(position);
                    ResultDialog dialog = new ResultDialog(context, effectiveItem);
                    dialog.showResultDialog(null);
                }
            });
        }
    }

    public ResultListAdapter(List<Record> recordList, Context c) {
        items = recordList;
        this.context = c;
    }

    @Override
    public void onBindViewHolder(final ResultViewHolder holder, int position) {
        Record item = items.get(position);

        // Two formatNumber results joined by a slash, the score first and the percent second.
        holder.scoreView.setText(String.format("Score: %s/%s", ListUtils.formatNumber(item.score), ListUtils.formatNumber(item.percent)));
        // The duration text is built from item.correct.
        holder.timeView.setText(ListUtils.formatDuration(item.correct));
        holder.dateView.setText(item.formatDate());
        // Upper-cases the first character of the name, so name must be non-empty; charAt(0) throws
        // on an empty string.
        holder.icon.setText(("" + item.name.charAt(0)).toUpperCase());

        holder.position = position;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_result_list_items, parent, false);

        return new ResultViewHolder(view);
    }

    /**
     * notifyDataSetChanged makes every visible row rebind against the new list.
     */
    public void setItems(List<Record> recordList) {
        items = recordList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
