package app.util2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * Opens the device's calculator app over the current screen.
 */
public class CalculatorLauncher {

    public static void show(Activity activity) {
        new CalculatorLauncher().launch(activity);
    }

    public void launch(Activity activity) {
        // The selector resolves to whichever installed app declares the calculator category, not
        // to a fixed package.
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No calculator app found", Toast.LENGTH_SHORT).show();
        }
    }
}
