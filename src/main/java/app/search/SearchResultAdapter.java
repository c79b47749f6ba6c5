/*
 * Shows search hits as rows with their position, id and type, and opens a dialog with the full
 * question when a row is tapped. Row 0 is always a blank spacer whose height comes from the
 * FloatProvider, so the question at index 0 of items is never displayed. itemHeight is taken from
 * the inflated layout and reapplied to every normal row, which undoes the spacer height when views
 * are recycled.
 */
package app.search;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.qualera.R;

import app.subscription.Question;

import app.util2.AppConfig;
import app.util2.FloatProvider;
import app.util2.PathUtils;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {
    List<Question> items;
    private int itemHeight = 0;
    private FloatProvider sizer;

    public SearchResultAdapter(List<Question> items, FloatProvider sizer) {
        this.items = items;
        this.sizer = sizer;
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_search_recycler_item, parent, false);

        // Every holder comes from the same layout, so this stores the row height needed to restore
        // holders that served as the spacer.
        this.itemHeight = view.getLayoutParams().height;

        return new SearchResultViewHolder(view);
    }

    public void setItems(List<Question> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final SearchResultViewHolder holder, int position) {
        // The spacer keeps its space but is invisible, and the method returns before any text is
        // bound.
        if (position == 0) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.height = (int) this.sizer.getValue();
            holder.itemView.setLayoutParams(lp);
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }

        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        lp.height = this.itemHeight;
        holder.itemView.setLayoutParams(lp);
        holder.itemView.setVisibility(View.VISIBLE);

        Question question = this.items.get(position);
        // The click listener reads this field, so it always opens the question last bound to this
        // holder.
        holder.position = position;

        // The badge shows the adapter position, which starts at 1 for visible rows.
        holder.iconView.setText(position + "");
        holder.titleView.setText(question.id);
        holder.subtitleView.setText(question.isSubjective() ? "Theory" : "Objective");
    }

    public class SearchResultViewHolder extends RecyclerView.ViewHolder {
        TextView iconView, titleView, subtitleView;
        View itemView;
        public int position;

        public SearchResultViewHolder(View view) {
            super(view);
            this.itemView = view;

            this.iconView = this.itemView.findViewById(R.id.icon);
            this.titleView = this.itemView.findViewById(R.id.title);
            this.subtitleView = this.itemView.findViewById(R.id.subtitle);

            this.itemView.findViewById(R.id.click_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the question up in whatever list items holds at click time, using the
                    // position last bound.
                    Question question = items.get(position);
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

                    builder.setTitle(question.id);

                    // Without activation the dialog shows only a notice; otherwise it renders the
                    // question's HTML in a WebView inside the dialog.
                    if (!AppConfig.isActivatedFlag()) {
                        builder.setMessage("Please activate this app to view question");
                        builder.setPositiveButton("Okay", null);
                    } else {
                        View layout = LayoutInflater.from(v.getContext()).inflate(R.layout.custom_browser, null, false);
                        builder.setView(layout);

                        PathUtils.loadHtml((WebView) layout.findViewById(R.id.webview), question.toHtml());

                        builder.setPositiveButton(R.string.ok, null);
                    }

                    builder.show();
                }
            });
        }
    }
}
