/*
 * Binds a list of ContentConfig entries into cards showing an icon, a title, a question count and
 * how often the exam was taken. Tapping a card stores the tapped entry in the shared
 * SessionState.firstController, calls its loadSets and starts SubjectActivity. The adapter keeps
 * the caller's list object itself, so rows show whatever that list holds when they are bound.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.qualera.R;
import com.gallatec.qualera.SubjectActivity;

import app.quiz.ContentConfig;
import app.util2.ListUtils;
import app.util2.PathUtils;
import app.util2.SessionState;

import java.util.ArrayList;
import java.util.List;

public class ExamListAdapter extends RecyclerView.Adapter<ExamListAdapter.ExamViewHolder> {
    private List<ContentConfig> items = new ArrayList<>();
    private Context context;

    public class ExamViewHolder extends RecyclerView.ViewHolder {
        View parentView;
        TextView titleView, questionCountView, takenView;
        ImageView imageView;
        /**
         * Set on every bind; the click listener reads it at tap time to pick the entry from items.
         */
        int position;

        public ExamViewHolder(View view) {
            super(view);
            parentView = view.findViewById(R.id.parent_view);
            imageView = (ImageView) view.findViewById(R.id.imgView);
            titleView = (TextView) view.findViewById(R.id.txtView1);
            questionCountView = (TextView) view.findViewById(R.id.number_of_question);
            takenView = (TextView) view.findViewById(R.id.number_of_exam_taken);
        }
    }

    public ExamListAdapter(List<ContentConfig> examDirList, Context c) {
        items = examDirList;
        context = c;
    }

    @Override
    public void onBindViewHolder(final ExamViewHolder holder, int position) {
        ContentConfig item = items.get(position);
        holder.position = position;

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is put into shared state and loadSets is called on it before
                // startActivity is issued.
                SessionState.firstController = items.get(holder.position);
                SessionState.firstController.loadSets(view.getContext());

                Intent intent = new Intent(view.getContext(), SubjectActivity.class);
                view.getContext().startActivity(intent);
            }
        });

        holder.titleView.setText(item.contentName);

        // When the entry has no icon, the image view is left as it is.
        if (item.icon != null) {
            holder.imageView.setImageBitmap(item.icon);
        }

        // activeSetType 1 picks the objective count and any other value the theory count; for
        // example type 2 with theoryQuestionCount 40 gives formatCount(40), then " question", then
        // pluralSuffix(40).
        int count = item.activeSetType == 1 ? item.objectiveQuestionCount : item.theoryQuestionCount;
        String questionCount = ListUtils.formatCount(count) + " question" + PathUtils.pluralSuffix(count);
        // The taken count is read through the adapter's own context, not the row view's.
        int instanceCount = item.getExamTakenCount(context);
        String examCount = "Taken " + ListUtils.formatCount(instanceCount) + " time" + PathUtils.pluralSuffix(instanceCount);

        holder.questionCountView.setText(questionCount);
        holder.takenView.setText(examCount);

        String title = item.contentName;

        // This replaces the title set above; only entries that have both kinds get a suffix, e.g.
        // "Physics" with activeSetType 1 becomes "Physics - Objective".
        if (item.hasObjectiveAndTheory()) {
            title += (item.activeSetType == 1 ? " - Objective" : " - Theory");
        }

        holder.titleView.setText(title);
    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_exam_list_items, parent, false);

        return new ExamViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
