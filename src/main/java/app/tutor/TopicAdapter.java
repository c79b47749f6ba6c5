package app.tutor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.subscription.LectureEntry;
import app.util2.IconCache;
import app.util2.ResultCallback2;

import com.zenvotro.nicev.NoteProgressIndicator;
import com.gallatec.qualera.R;
import com.qualera.db.Progress;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Lists the LectureController's chapter names as rows. Each row shows its unit path and topic
 * name, plus one entry per lecture with a type icon, a completion indicator and a mark on the
 * subject's current lecture. Tapping a lecture passes it to the callback and redraws the whole
 * list.
 */
public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {

    /**
     * The item count and all row data are read from this controller on each bind, so
     * notifyDataSetChanged is enough to pick up changes.
     */
    LectureController session;
    ResultCallback2<LectureEntry> onMaterialClick;

    public TopicAdapter(LectureController session, ResultCallback2<LectureEntry> onMaterialClick) {
        this.session = session;
        this.onMaterialClick = onMaterialClick;
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lecture_topic_adapter, parent, false);
        return new TopicViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return session.getChapterNames().size();
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        String name = session.getChapterNames().get(position);
        // The name is split on ">" into path parts. "Unit 1>Part A>Limits" gives topic "Limits"
        // and unit "Unit 1 > Part A", while a name with no ">" gives an empty, hidden unit. Parts
        // are not trimmed.
        String[] parts = name.split(Pattern.quote(">"));

        String topic = parts[parts.length - 1];

        String unit = parts.length > 1 ? parts[0] : ""; // Join parts until the second-to-last
        for (int i = 1; i < parts.length - 1; i++) {
            unit += " > " + parts[i];
        }

        holder.unitText.setText(unit);
        holder.unitText.setVisibility(unit.length() == 0 ? View.GONE : View.VISIBLE);
        holder.topicText.setText(topic);
        holder.bindMaterials(session.getChapterLectures().get(name));
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView unitText;
        public TextView topicText;
        public LinearLayout materialContainer;

        public TopicViewHolder(View view) {
            super(view);
            itemView = view;

            unitText = view.findViewById(R.id.unit_text_view);
            topicText = view.findViewById(R.id.topic_text_view);
            materialContainer = view.findViewById(R.id.material_container);

            TopicViewHolder holder = this;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    String topic = session.getChapterNames().get(position);
                }
            });
        }

        public void bindMaterials(List<LectureEntry> lectures) {
            // Rows are recycled, so the old lecture views are removed before each bind.
            materialContainer.removeAllViews(); // Clear previous materials
            LayoutInflater inflater = LayoutInflater.from(materialContainer.getContext());

            for (LectureEntry lecture : lectures) {
                // Progress is looked up by the LectureEntry itself. rank is a percentage, so 75
                // gives a completion level of 0.75.
                Progress progress = session.getProgressMap().get(lecture);
                View materialView = inflater.inflate(R.layout.lecture_topic_adapter_material, materialContainer, false);
                TextView nameBox = materialView.findViewById(R.id.name_box);
                NoteProgressIndicator indicator = materialView.findViewById(R.id.indicator);
                TextView isFirst = materialView.findViewById(R.id.focus_bar);

                indicator.setIcon(lecture.isTest() ? IconCache.getTestIcon() :
                        IconCache.getFileIcon(lecture.fileAttribute.FileExtension));
                indicator.setCompletionLevel(progress.rank/100f);
                // The focus bar marks the lecture its subject currently points at; INVISIBLE keeps
                // its space so names stay aligned.
                isFirst.setVisibility(lecture.getSubject().getCurrent().equals(lecture) ? View.VISIBLE : View.INVISIBLE);

                nameBox.setText(lecture.title);
                materialContainer.addView(materialView);
                // The entry is stored as the view's tag, and the listener reads it back on click.
                materialView.setTag(lecture);
                materialView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LectureEntry tag = (LectureEntry) view.getTag();
                        onMaterialClick.onResult(tag);
                        // Every row is redrawn so focus bars and progress reflect any change the
                        // callback made.
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
