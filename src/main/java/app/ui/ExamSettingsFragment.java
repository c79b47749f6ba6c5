/*
 * Builds the exam settings screen and writes every change straight into the shared ContentConfig
 * from SessionState.firstController; the fragment keeps no settings of its own. The shuffle boxes
 * are filled from the config before their listeners are attached. The time picker and mode spinner
 * are set to stored values only after all listeners exist. onCreateView inflates the layout and
 * runs this setup once for each new view.
 */
package app.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import app.quiz.ContentConfig;
import app.util2.ListUtils;
import app.util2.PathUtils;
import app.util2.SessionState;

import com.google.android.material.snackbar.Snackbar;
import com.gallatec.qualera.R;

public class ExamSettingsFragment extends Fragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    /**
     * The config reference is captured once here. Every listener writes to that same object, even
     * if SessionState.firstController is later pointed elsewhere.
     */
    private void setupViews(final View view)
    {
        final ContentConfig config = SessionState.firstController;
        // Spinner positions match indices into EXAM_MODE_NAMES, and onItemSelected relies on that.
        ArrayAdapter<String> adapter = PathUtils.createAdapter(view.getContext(),ContentConfig.EXAM_MODE_NAMES);
        final TextView modeDesc = view.findViewById(R.id.exam_mode_type_desc);
        final Spinner modeSpinner = view.findViewById(R.id.exam_mode_spinner);
        modeSpinner.setAdapter(adapter);
        final View timeLayer = view.findViewById(R.id.time_layer);
        final TextView totalTimeDesc = view.findViewById(R.id.total_time_desc);
        final TimePicker picker = view.findViewById(R.id.total_time_picker);
        picker.setIs24HourView(true);
        final CompoundButton shuffleQuestionBox = view.findViewById(R.id.shuffle_question_box);
        final CompoundButton shuffleOptionBox = view.findViewById(R.id.shuffle_option_box);
        // These are set before the listeners are attached, so this first fill writes nothing back
        // to config.
        shuffleQuestionBox.setChecked(config.shuffleQuestion);
        shuffleOptionBox.setChecked(config.shuffleOption);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener ()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l)
            {
                // Position i indexes EXAM_MODE_NAMES directly, so config stores the mode's name,
                // not its position.
                config.examMode=ContentConfig.EXAM_MODE_NAMES[i];
                // Study hides the time section, and every other mode shows it. The picker then
                // copies the section's visibility.
                timeLayer.setVisibility(config.examMode.equals(ContentConfig.ExamMode.Study.toString())?View.GONE:View.VISIBLE);
                picker.setVisibility(timeLayer.getVisibility());
                // Practice and Study each have their own description. Any other mode name falls
                // through to the mock description.
                modeDesc.setText(config.examMode.equals(ContentConfig.ExamMode.Practice.toString())?R.string.practice_mode_desc:(config.examMode.equals(ContentConfig.ExamMode.Study.toString())?R.string.study_mode_desc:R.string.mock_mode_desc));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        shuffleQuestionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                config.shuffleQuestion=isChecked;
            }
        });
        shuffleOptionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                config.shuffleOption=isChecked;
            }
        });
        picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
        {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
            {
                // Hour and minute are never negative, so a sum of 0 means 0 h 0 min. That value is
                // refused with a snackbar, and examTime and the label keep their previous values.
                if(hourOfDay+minute == 0)
                {
                    Snackbar.make(view,getString(R.string.time_cant_be_zero),Snackbar.LENGTH_SHORT).show();
                    return;
                }
                totalTimeDesc.setText(String.format("%s hr %s min",hourOfDay,minute));
                // Converted to seconds before storing. For example, 1 h 30 min gives 3600 + 1800 =
                // 5400, which is passed to toStoredTime.
                hourOfDay*=60*60;
                minute*=60;
                config.examTime=ListUtils.toStoredTime(hourOfDay+minute);
            }
        });
        // toHourMinute gives the hour at [0] and the minute at [1].
        int[] time = ListUtils.toHourMinute(config.examTime);
        // setHour and setMinute exist from API 23. Older devices use the deprecated setCurrentHour
        // and setCurrentMinute.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            picker.setHour(time[0]);
            picker.setMinute(time[1]);
        }
        else
        {
            picker.setCurrentHour(time[0]);
            picker.setCurrentMinute(time[1]);
        }
        // Selected last, once its listener is attached, so the time visibility and mode
        // description can follow the stored mode.
        modeSpinner.setSelection(config.getModeIndex());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View result= inflater.inflate(R.layout.fragment_exam_settings, container, false);
        setupViews(result);
        return result;
    }
}
