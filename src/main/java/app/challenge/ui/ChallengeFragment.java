/*
 * Shows the competition rounds from the host's MockExamConfig as a vertical list. onAttach takes
 * the config from the host context. onCreateView then builds the adapter from it, which works
 * because Android calls onAttach before onCreateView. When the page becomes visible again, the
 * list is redrawn so that its time-dependent status text is current.
 */
package app.challenge.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.qualera.R;

import app.util2.TestDataSource;

public class ChallengeFragment extends Fragment {

	private CompetitionAdapter adapter;
	private MockExamConfig examData;

	private RecyclerView recyclerView;
	
	public ChallengeFragment() {
		
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_challenge_main, container, false);
			
		recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
		
		// examData is already set here because onAttach ran first. The adapter copies the
		// competitions list, so items added to examData.competitions later are not shown.
		adapter = new CompetitionAdapter(examData.competitions, examData);
		
		recyclerView.setAdapter(adapter);
		
		
		return v;
	}
	
	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
		// The adapter exists only after onCreateView, so the null view check also keeps adapter
		// from being used while it is still null.
		if (this.getView() != null && visible) {
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
		// The hosting activity must implement TestDataSource, or this cast throws
		// ClassCastException.
		this.examData = ((TestDataSource)context).getData();
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
