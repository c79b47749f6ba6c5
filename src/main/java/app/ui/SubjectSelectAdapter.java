/*
 * Binds SubsetConfig entries into rows with an enable checkbox, a year spinner, a question-count
 * spinner and a topics label, and writes each change back into the entry. Listeners are set on
 * every bind and look the entry up through holder.position when they fire. updateRow copies the
 * entry's state into the views, and showTopicPicker edits the topic list in a dialog. When
 * AppConfig.isActivated is false, the year spinner applies only one index and topic edits are
 * dropped with a snackbar.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.gallatec.qualera.R;

import app.quiz.SubsetConfig;
import app.util2.AppConfig;
import app.util2.ListUtils;
import app.util2.SessionState;

import java.util.ArrayList;
import java.util.List;

public class SubjectSelectAdapter extends RecyclerView.Adapter<SubjectSelectAdapter.SubjectViewHolder> {
    private List<SubsetConfig> items = new ArrayList<>();
    private Context context;

    public class SubjectViewHolder extends RecyclerView.ViewHolder {
        public CheckBox subjectCheck;
        public Spinner yearSpinner, questionSpinner;
        public TextView topicsLabel;
        public LinearLayout contentBox;
        public View editTopicsButton, yearContainer, questionContainer, topicContainer;
        public int position;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            subjectCheck = (CheckBox) itemView.findViewById(R.id.subject_name);
            contentBox = (LinearLayout) itemView.findViewById(R.id.subject_box_content);
            yearSpinner = (Spinner) itemView.findViewById(R.id.year);
            questionSpinner = (Spinner) itemView.findViewById(R.id.no_question);
            topicsLabel = (TextView) itemView.findViewById(R.id.selected_topics);
            editTopicsButton = itemView.findViewById(R.id.edit_topics);
            yearContainer = itemView.findViewById(R.id.year_container);
            questionContainer = itemView.findViewById(R.id.question_container);
            topicContainer = itemView.findViewById(R.id.topic_container);

            // firstController must be non-null here, since every holder reads its seasonName when
            // created to label the year spinner.
            final TextView title = (TextView) itemView.findViewById(R.id.year_title);
            title.setText(SessionState.firstController.seasonName);
        }
    }

    public SubjectSelectAdapter(List<SubsetConfig> itemList, Context c) {
        items = itemList;
        context = c;
    }

    private void updateRow(final SubjectViewHolder holder, final SubsetConfig item) {
        // Topic controls are shown only for entries that have topics.
        if (item.getTopics() == null) {
            holder.topicContainer.setVisibility(View.GONE);
        } else {
            holder.topicContainer.setVisibility(View.VISIBLE);
        }

        updateTopicsLabel(holder, item);

        // With one subset or none the year choice is hidden, e.g. for a subsets array of length 1.
        if (item.subsets.length <= 1) {
            holder.yearContainer.setVisibility(View.GONE);
        } else {
            holder.yearContainer.setVisibility(View.VISIBLE);
        }

        holder.subjectCheck.setChecked(item.imagesEnabled);
        // The year selection is restored to countSubsets(), the same index the year listener
        // applies without activation.
        holder.yearSpinner.setSelection(item.countSubsets());
        holder.questionSpinner.setSelection(item.indexOfSelectedCount());

        // The content box follows imagesEnabled, matching the checkbox listener in
        // onBindViewHolder.
        if (!item.imagesEnabled) {
            holder.contentBox.setVisibility(View.GONE);
        } else {
            holder.contentBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the all-topics text when every topic is selected, otherwise fills topics_title_format
     * with "selected/total"; e.g. 3 of 8 topics gives "3/8". Entries without topics leave the
     * label untouched.
     */
    private void updateTopicsLabel(final SubjectViewHolder holder, final SubsetConfig item) {
        if (item.getTopics() == null) {
            return;
        }

        int topicsLength = item.getTopics().length;
        int listLength = item.getTopicList().size();
        String format = context.getString(R.string.topics_title_format);

        if (topicsLength == listLength) {
            holder.topicsLabel.setText(String.format("Topics:       %s", context.getString(R.string.all)));
            return;
        }

        String lengthRatio = String.format("%s/%s", listLength, topicsLength);

        holder.topicsLabel.setText(String.format(format, lengthRatio));
    }

    /**
     * Builds one checkbox per topic, tracks their states in allowed, and on OK writes the checked
     * topics back in topic order. Cancel, an inactive app or an empty selection leave the entry's
     * topic list unchanged, the last two with a snackbar.
     */
    private void showTopicPicker(final SubjectViewHolder holder, final SubsetConfig item) {
        String[] topics = item.getTopics();
        final List<String> selected = item.getTopicList();
        int sLength = 0;

        if (topics == null) {
            return;
        }

        // allowed[i] mirrors the checkbox of topics[i] and is what OK reads, not the boxes
        // themselves.
        final boolean[] allowed = new boolean[topics.length];

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.select_topics_title));

        final LinearLayout body = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.select_topics, null);
        final CheckBox selectAll = (CheckBox) body.findViewById(R.id.select_all);
        final LinearLayout boxContainer = (LinearLayout) body.findViewById(R.id.topics_container);
        final CheckBox[] translateBoxes = new CheckBox[topics.length];

        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i=0; i < topics.length; ++i) {
            boolean hasSelected = selected.contains(topics[i]);
            allowed[i] = hasSelected;
            final CheckBox cb = new CheckBox(context);
            cb.setText(topics[i]);
            cb.setChecked(hasSelected);
            // The tag holds the topic index so the listener can find its slot in allowed; the
            // (int) cast unboxes the Integer.
            cb.setTag(i);
            cb.setLayoutParams(layout);
            cb.setTextSize(16);

            boxContainer.addView(cb);
            translateBoxes[i] = cb;

            if (hasSelected) {
                sLength += 1;
            }

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int index = (int)buttonView.getTag();
                    allowed[index] = isChecked;
                }
            });
        }

        // Checked only when every topic starts selected, e.g. 8 of 8. It is set before its
        // listener is attached, so this does not overwrite the individual boxes.
        selectAll.setChecked(sLength == topics.length);

        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Setting each box also fires that box's own listener, which writes the same value
                // into allowed.
                for (int j=0; j < topics.length; ++j) {
                    allowed[j] = isChecked;
                    translateBoxes[j].setChecked(isChecked);
                }
            }
        });

        builder.setView(body);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!AppConfig.isActivated(context)) {
                    Snackbar.make(holder.topicsLabel, R.string.selected_topics_ignored, Snackbar.LENGTH_LONG).show();
                    return;
                }

                List<String> filtered = new ArrayList<>();

                for (int j=0; j < topics.length; ++j) {
                    if (allowed[j]) {
                        filtered.add(topics[j]);
                    }
                }

                // An empty choice is refused, so an entry never ends up with zero topics through
                // this dialog.
                if (filtered.size() == 0) {
                    Snackbar.make(holder.topicsLabel, R.string.selection_cancelled, Snackbar.LENGTH_LONG).show();
                    return;
                }

                item.setTopicList(filtered);
                updateTopicsLabel(holder, item);
            }
        });

        builder.show();
    }

    @Override
    public void onBindViewHolder(final SubjectViewHolder holder, int position) {
        final SubsetConfig item = items.get(position);

        holder.subjectCheck.setText(item.name);

        // The spinner entries are the subset names, plus "RANDOM" at the end when the entry has
        // several subsets and is selected.
        List<String> subsets = ListUtils.toList(item.subsets);

        if (item.hasMultipleSubsets() && item.isSelected) {
            subsets.add("RANDOM");
        }

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_dropdown_item_1line, subsets);

        ArrayAdapter<Object> questionAdapter = new ArrayAdapter<Object>(context,
                android.R.layout.simple_dropdown_item_1line, item.getCountOptions());

        // The position is stored before updateRow, so a listener left from an earlier bind that
        // fires while the views are reset looks up this row's entry.
        holder.position = position;

        holder.yearSpinner.setAdapter(yearAdapter);
        holder.questionSpinner.setAdapter(questionAdapter);

        updateRow(holder, item);

        holder.subjectCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The entry comes from holder.position at event time rather than from the item
                // captured at bind.
                SubsetConfig effectiveItem = items.get(holder.position);
                effectiveItem.imagesEnabled = isChecked;
                holder.contentBox.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        holder.yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l_id) {
                SubsetConfig effectiveItem = items.get(holder.position);
                // Without activation only the index equal to countSubsets() is applied; any other
                // pick shows a snackbar and leaves the entry's subset as it was.
                int multiplePos = effectiveItem.countSubsets();

                if (!AppConfig.isActivated(view.getContext())) {
                    if (pos != multiplePos) {
                        Snackbar.make(holder.yearSpinner, R.string.selection_ignored, Snackbar.LENGTH_LONG).show();
                        return;
                    }
                }

                effectiveItem.selectSubset(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        holder.questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                SubsetConfig effectiveItem = items.get(holder.position);

                // The spinner index goes straight to selectCount, and updateRow restores it
                // through indexOfSelectedCount.
                effectiveItem.selectCount(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        holder.editTopicsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubsetConfig effectiveItem = items.get(holder.position);
                showTopicPicker(holder, effectiveItem);
            }
        });
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated unattached, since the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_subject_list_items, parent, false);

        return new SubjectViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
