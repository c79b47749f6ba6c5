package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.qualera.db.AppDB;
import com.qualera.db.SubjectScore;
import com.qualera.db.UserProfile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalysisActivityTest {

    /** Drops the cached database and profile, as AppDBTest does, so the next test opens its own. */
    @After
    public void forgetDatabase() throws Exception {
        Field db = AppDB.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((AppDB) db.get(null)).close();
            db.set(null, null);
        }
        Field profile = UserProfile.class.getDeclaredField("instance");
        profile.setAccessible(true);
        profile.set(null, null);
    }

    @Test
    public void chartsEachSavedSubjectScore() {
        for (Object[] saved : new Object[][]{{"Mathematics", 60.0}, {"English", 45.0}}) {
            SubjectScore score = SubjectScore.findOrCreate("Exam Practice", (String) saved[0]);
            score.score = (Double) saved[1];
            AppDB.getInstance().subjectScoreDao().update(score);
        }

        AnalysisActivity activity = Robolectric.buildActivity(AnalysisActivity.class).setup().get();

        ViewGroup container = activity.findViewById(R.id.chart_container);
        BarChart chart = (BarChart) container.getChildAt(1);
        List<String> bars = new ArrayList<>();
        for (BarEntry entry : chart.getData().getDataSets().get(0).getEntries()) bars.add(entry.getY() + "");
        assertEquals("[60.0, 45.0]", bars.toString());
        assertEquals(2, container.getChildCount());
    }
}
