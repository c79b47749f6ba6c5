/*
 * Shows the course's learn-section subjects as a RecyclerView list, each row with a name, a
 * position number, an icon and a completion ring. filterLectures narrows the list to the given
 * subject names and asks Progress.computeStats for per-subject figures. setStats installs those
 * figures and refreshes every row. Tapping a row selects that subject and opens
 * ClassroomSubjectActivity.
 */
package app.tutor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvotro.nicev.RoundIndicator;
import com.gallatec.qualera.ClassroomSubjectActivity;
import com.gallatec.qualera.R;
import com.qualera.db.Progress;

import app.subscription.Chapter;
import app.subscription.GameSession;
import app.util2.IconCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectListAdapter extends RecyclerView.Adapter<SubjectListAdapter.SubjectViewHolder> {
	
	/**
	 * Holds Chapter subjects in the order of course.learnSection.subjects, not the order of the
	 * names passed to filterLectures.
	 */
	List<Chapter> lectures = new ArrayList<>();

	GameSession course;
	
	Map<String, LectureProgress> stats = new HashMap<>();
	
	public SubjectListAdapter(GameSession course) {
		
		this.course = course;
		
		lectures = new ArrayList<>();
		lectures.addAll(course.learnSection.subjects);
	}
	
	/**
	 * Takes a raw Map because computeStats delivers it untyped. Replacing the map and notifying
	 * redraws all rows.
	 */
	private void setStats(Map stats) {
		this.stats = stats;
		notifyDataSetChanged();
	}

	public void filterLectures(List<String> names)
	{
		lectures.clear();

		Map chaptersProgress = new HashMap<>();

		for (Chapter k: course.learnSection.subjects) {
			if (names.contains(k.name)) {
				lectures.add(k);
				chaptersProgress.put(k.name, k.entries);
			}
		}

		// Clearing the stats first makes onBindViewHolder skip binding until the new figures
		// arrive.
		stats.clear();
		
		// load stats
		Progress.computeStats(chaptersProgress, this::setStats);
	}
	
	@Override
	public void onBindViewHolder(SubjectViewHolder holder, int position)
	{
		// Rows are left as inflated while no stats are loaded.
		if (stats.size() == 0) {
			return;
		}
		
		// bind lecture
		Chapter lecture = lectures.get(position);
		holder.nameText.setText(lecture.name);
		// Numbers are 1-based, so position 0 shows #1.
		holder.numberText.setText("#" + (position + 1));
		
		LectureProgress progress = stats.get(lecture.name);
		
		// set completion
		holder.completionBar.setCompletionLevel(progress.rank / 100f);
		// rank is a percentage, passed above as a 0-to-1 level and shown here as text. For
		// example, rank 75 gives 0.75 and 75%.
		holder.completionBar.setText(progress.rank + "%");
		
		Bitmap icon = lecture.getIcon();
		
		if (icon == null) {
			icon = IconCache.getSubjectIcon();
		}
		holder.iconBox.setImageBitmap(icon);
	}

	@Override
	public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View adapterView = inflater.inflate(R.layout.class_subject_adapter, parent, false);
		return new SubjectViewHolder(adapterView);
	}

	@Override
	public int getItemCount() {
		return lectures.size();
	}
	
	public class SubjectViewHolder extends RecyclerView.ViewHolder {

		public View rowView;
		public ImageView iconBox;
		public TextView numberText;
		public RoundIndicator completionBar;
		public TextView nameText;

		public SubjectViewHolder(View itemView) {
			super(itemView);
			
			rowView = itemView;
			iconBox = itemView.findViewById(R.id.icon_box);
			numberText = itemView.findViewById(R.id.number_txt);
			completionBar = itemView.findViewById(R.id.completion_bar);
			nameText = itemView.findViewById(R.id.name_box);
			
			SubjectViewHolder holder = this;

			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// NO_POSITION is returned while the row has no adapter position, such as
					// during removal, and such clicks are ignored.
					int index = holder.getAdapterPosition();
					if (index == RecyclerView.NO_POSITION) {
						return;
					}
					// The subject is selected before the activity starts, so the selection is
					// already in place when it opens.
					Chapter m = lectures.get(index);
					m.select();

					Intent intent = new Intent(rowView.getContext(), ClassroomSubjectActivity.class);
					rowView.getContext().startActivity(intent);
				}
			});
		}
	}
}
