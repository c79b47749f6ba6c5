/*
 * Lists CourseRequirement entries as ranked rows showing a school's name, ownership, state and
 * score band. Tapping a row opens an action list. Picking an action builds HTML from the entry and
 * passes it to showPreview, which shows it in a web view dialog with a Share button that hands a
 * title and body to FeedbackDialogs.shareText. Each holder keeps its bound entry in adviser, which
 * the listeners read at tap time.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.qualera.R;

import app.recommend.CourseRequirement;
import app.util2.FeedbackDialogs;
import app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class SchoolAdviserAdapter extends RecyclerView.Adapter<SchoolAdviserAdapter.AdviserViewHolder> {
    private List<CourseRequirement> items = new ArrayList<>();
    private Context context;

    public class AdviserViewHolder extends RecyclerView.ViewHolder {
        public View upperLayer = null;
        public TextView rankView, nameView, ownerView, stateView, applicantsView;
        public int position = 0;
        /**
         * Replaced on every bind, so the listener attached once in the constructor acts on the
         * row's current entry.
         */
        public CourseRequirement adviser;

        public AdviserViewHolder(View itemView) {
            super(itemView);
            upperLayer = itemView.findViewById(R.id.upper_layer);
            rankView = (TextView) itemView.findViewById(R.id.rank_box);
            nameView = (TextView) itemView.findViewById(R.id.name_box);
            ownerView = (TextView) itemView.findViewById(R.id.ownerId);
            stateView = (TextView) itemView.findViewById(R.id.stateId);
            applicantsView = (TextView) itemView.findViewById(R.id.applicantsId);

            upperLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    List<String> options = new ArrayList<>();

                    // The order fixes the indexes: "View Requirement" is always 0, and "View
                    // Competitiveness" is added as 1 only when hasCompetitiveLevel is true.
                    options.add("View Requirement");

                    if (adviser.hasCompetitiveLevel()) {
                        options.add("View Competitiveness");
                    }

                    // The option list is turned into an array because setItems takes an array.
                    builder.setItems(ListUtils.toArray(options), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String html;
                            String shareTitle;
                            String shareBody;

                            // Index 0 uses the detailed HTML with getPlainText and getSubtitle;
                            // any other index, which can only be 1, uses the summary HTML with
                            // buildPlainText(true) and getIntroduction.
                            if (i == 0) {
                                html = adviser.buildHtmlDetails();
                                shareTitle = adviser.getPlainText();
                                shareBody = adviser.getSubtitle();
                            } else {
                                html = adviser.buildHtmlSummary();
                                shareTitle = adviser.buildPlainText(true);
                                shareBody = adviser.getIntroduction();
                            }

                            showPreview(html, shareTitle, shareBody);
                        }
                    });

                    builder.setTitle("Select Action");
                    builder.show();
                }
            });
        }

        /**
         * Builds the web view from the adviser with the given HTML and shows it in a dialog. Close
         * only dismisses, while Share sends the title and body captured as final parameters.
         */
        private void showPreview(String html, final String shareTitle, final String shareBody) {
            View viewer = adviser.createWebView(context, html);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setView(viewer);
            builder.setNegativeButton("Close", null);
            builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    FeedbackDialogs.shareText(context, shareTitle, shareBody);
                }
            });
            builder.show();
        }
    }

    public SchoolAdviserAdapter(List<CourseRequirement> itemList, Context c) {
        items = itemList;
        context = c;
    }

    @Override
    public void onBindViewHolder(AdviserViewHolder holder, int position) {
        CourseRequirement item = items.get(position);
        // The rank is the 1-based list position, so the first row shows "1" and the order of the
        // list sets the ranking.
        holder.rankView.setText(String.valueOf(position + 1));
        holder.nameView.setText(item.school.name);
        holder.position = position;
        holder.adviser = item;

        holder.ownerView.setText(item.school.ownership);
        holder.stateView.setText(item.school.state);
        // The applicants view shows the score band string from getScoreBand.
        holder.applicantsView.setText(item.getScoreBand());
    }

    @Override
    public AdviserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated unattached, and the RecyclerView adds them itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_school_adviser_page2, parent, false);

        return new AdviserViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
