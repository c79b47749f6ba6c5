/*
 * Binds each Competition to a list row showing its round number, start date, status pill with
 * color, and button label. The adapter keeps its own copy of the list, so notifyDataSetChanged
 * rebinds the same items and only recomputes their time-dependent text. A tap on a row calls the
 * host context's moveTo with a 1-based number.
 */
package app.challenge.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvotro.nicev.RoundButton;
import com.gallatec.qualera.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.TestDataSource;

public class CompetitionAdapter extends RecyclerView.Adapter<CompetitionAdapter.CompetitionViewHolder> {

	private List<Competition> competitions;
	private MockExamConfig listener;
	
	public CompetitionAdapter(List<Competition> competitions, MockExamConfig listener) {
		// The list is copied so the adapter's item count cannot change under it when the caller's
		// list changes.
		this.competitions = new ArrayList<>();
		this.competitions.addAll(competitions);
		
		this.listener = listener;
	}
	
    @Override
    public CompetitionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View adapterLayout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_competition_recycler, parent, false);

        return new CompetitionViewHolder(adapterLayout);
    }
	
    @Override
    public int getItemCount() {
        return competitions.size();
    }
    
    @Override
    public void onBindViewHolder(CompetitionAdapter.CompetitionViewHolder holder, int position)
    {
		Competition competition = this.competitions.get(position);
		// Holders are recycled across rows, so position is rewritten on every bind. The click
		// handler reads the current value at click time.
		holder.position = position;
		holder.roundNoView.setText("Round " + competition.getRound());
		holder.dateView.setText(competition.getDateText());
		holder.statusView.setText(competition.getStatus());
		// The status pill's fill follows Competition.getStatusColor, so it changes with the time
		// at bind.
		holder.statusView.setFillColor(competition.getStatusColor());
		holder.actionView.setText(competition.getButtonLabel());
    }
    
    /**
     * This is a non-static inner class, so each holder belongs to one adapter instance.
     */
    public class CompetitionViewHolder extends RecyclerView.ViewHolder {
       
        public int position;
        public View itemView;
        public TextView roundNoView;
        public TextView dateView;
        public RoundButton statusView;
        public TextView actionView;

        public CompetitionViewHolder(View itemView) {
            super(itemView);
            this.position = 0;
            this.itemView = itemView;
            roundNoView = itemView.findViewById(R.id.round_no_view);
            dateView = itemView.findViewById(R.id.date_view);
            statusView = itemView.findViewById(R.id.status_view);
            actionView = itemView.findViewById(R.id.action_view);
            // The row's context must implement TestDataSource. For example, the first row passes 1
            // to moveTo, which matches its round number because MockExamConfig numbers rounds from
            // i + 1.
            this.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((TestDataSource)v.getContext()).moveTo(position + 1);
					}
				});
        }
    }
	
	
}
