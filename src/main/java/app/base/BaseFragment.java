package app.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

import scoring.ScoreListener;

/**
 * A fragment that keeps its host activity, which tells whether it is pausing and hears of high
 * scores.
 */
public abstract class BaseFragment extends Fragment {

    protected Host hostActivity;

    public interface Host extends ScoreListener {
        boolean isPausing();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException at attach time if the activity does not implement
        // Host. hostActivity stays null until onAttach.
        hostActivity = (Host) context;
    }
}
