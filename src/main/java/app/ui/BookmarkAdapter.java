/*
 * Binds a list of ActivityLog bookmarks to expandable RecyclerView rows that show a breadcrumb and
 * a timestamp. Tapping a row's upper layer collapses whichever row was opened last, then expands
 * this one and renders the matching question as HTML in its WebView. The last expanded row is
 * tracked in selectedHolder, which every holder shares. Each row's menu opens a dialog whose
 * entries delete that bookmark, or clear all logs when the list holds at most one item, and then
 * show a snackbar.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.subscription.ExamLoader;
import app.subscription.ExamPaper;
import app.subscription.Question;
import app.subscription.QuestionSet;
import app.util2.PathUtils;

import com.google.android.material.snackbar.Snackbar;
import com.gallatec.qualera.R;
import com.qualera.db.ActivityLog;

import java.util.ArrayList;
import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {

    private Context context;

    /**
     * Replaced wholesale by updateItems; rows index into it directly, so every position refers to
     * this list.
     */
    private List<ActivityLog> items;
    /**
     * Last row expanded by a tap, shared by every holder so a new expansion can collapse it first;
     * it stays set after that row collapses, which is why its expanded flag is also checked.
     */
    private BookmarkViewHolder selectedHolder = null;

    public BookmarkAdapter(List<ActivityLog> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        ActivityLog bookmark = items.get(position);

        holder.idText.setText(bookmark.toBreadcrumb());
        holder.dateText.setText(bookmark.formatTimestamp());
        // The holder's click listeners are created once in its constructor and read these fields
        // at click time, so they must be refreshed on every bind.
        holder.bookmark = bookmark;
        holder.position = position;
        // A recycled holder may still be expanded for its previous bookmark; collapse it.
        if (holder.expanded)
            holder.upperLayer.performClick();
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_bookmarks_list_items, parent, false);
        return new BookmarkViewHolder(view);
    }

    /**
     * Swaps in the new list reference and rebinds every row.
     */
    public void updateItems(List<ActivityLog> logs) {
        items = logs;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class BookmarkViewHolder extends RecyclerView.ViewHolder {
        public TextView idText, dateText;
        public WebView contentWebView;
        public ImageView menuButton, pointerIcon;
        public View contentLayout, upperLayer = null;
        /**
         * Mirrors whether contentLayout is visible; only the upper layer's click handler changes
         * it.
         */
        public boolean expanded;
        public int position = 0;
        public ActivityLog bookmark;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            upperLayer = itemView.findViewById(R.id.upper_layer);
            pointerIcon = (ImageView) itemView.findViewById(R.id.pointer_icon);
            idText = (TextView) itemView.findViewById(R.id.bookmark_id);
            dateText = (TextView) itemView.findViewById(R.id.bookmark_date);
            contentWebView = (WebView) itemView.findViewById(R.id.bookmark_content);
            contentLayout = itemView.findViewById(R.id.content_layout);
            menuButton = (ImageView) itemView.findViewById(R.id.item_menu);

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setItems(R.array.menu_action, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick (DialogInterface dialog,int which){
                            // With more than one item only this bookmark's id is deleted; with one
                            // item or none the whole log is cleared instead.
                            if(items.size() > 1) {
                                List<Long> id = new ArrayList<Long>();
                                id.add(bookmark.id);
                                ActivityLog.deleteByIds(id, null);
                            } else {
                                ActivityLog.clearAll(null);
                            }

                            Snackbar.make(v,context.getString(R.string.bookmark_deleted), Snackbar.LENGTH_LONG).show();
                        }
                    });
                    builder.show();
                }
            });

            // Kept because inside the anonymous listener below, this refers to the listener and
            // not to the holder.
            final BookmarkViewHolder self = this;

            upperLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A GONE content layout means the row is collapsed, so this branch expands it;
                    // any other visibility takes the collapse branch.
                    if ((contentLayout).getVisibility() == View.GONE) {
                        // Clicking the previously expanded holder runs its collapse branch, so the
                        // other row closes before this one opens.
                        if (selectedHolder != null && selectedHolder.expanded)
                            selectedHolder.upperLayer.performClick();

                        expanded = true;
                        contentLayout.setVisibility(View.VISIBLE);
                        pointerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_less,
                                context.getTheme()));
                        selectedHolder = self;

                        // The bookmark's school, state and country select the subject, the section
                        // and the paper in that order, and its platform value overrides the
                        // paper's mode before the question set is built.
                        ExamPaper paper = ExamLoader.getInstance().findSubject(bookmark.school)
                                .getSection(bookmark.state).getSubject(bookmark.country);
                        paper.setOverrideMode(bookmark.platform);

                        QuestionSet set = new QuestionSet(paper,
                                false, false, true, false);

                        // The question is found by the bookmark's name, and its HTML is loaded
                        // into this row's WebView on each expansion.
                        Question question = set.findQuestion(bookmark.name);

                        PathUtils.loadHtml(contentWebView, question.toHtml());
                    } else {
                        expanded = false;
                        contentLayout.setVisibility(View.GONE);
                        pointerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_more,
                                context.getTheme()));
                        // Emptying the WebView on collapse means the next expansion loads the
                        // question again from the loader.
                        PathUtils.loadHtml(contentWebView, "");
                    }
                }
            });
        }
    }
}
