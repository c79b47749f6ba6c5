package app.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util2.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ShowConditionTest {

    @Test
    public void installDaysAndLaunchCountFilterTheNotification() {
        AppPreferences prefs = AppPreferences.getInstance();
        // These calls record an install and two launches on the same day. A launch minimum of 2
        // passes and 3 fails, and the one day since install has not yet passed.
        prefs.recordInstall();
        prefs.recordLaunch();
        prefs.recordLaunch();
        assertTrue(new ShowCondition("{\"launch\":2}").shouldShow());
        assertFalse(new ShowCondition("{\"launch\":3}").shouldShow());
        assertFalse(new ShowCondition("{\"install\":1}").shouldShow());
    }
}
