package app.license.ui;

import android.app.Activity;

import com.gallatec.qualera.AppController;
import com.gallatec.qualera.BaseActivity;
import com.gallatec.qualera.R;

import app.util2.ActivationCodes;
import app.util2.AppConfig;
import app.util2.AppPreferences;

/**
 * Applies an activation key, typed, bought or pushed: only the code that ActivationCodes derives
 * for this device is taken; any other key changes nothing.
 */
public class CommandRunner {
    private final String key;

    public CommandRunner(String key) {
        // Trim and upper-case here let a key typed in lower case still equal the derived code.
        this.key = key == null ? "" : key.trim().toUpperCase();
    }

    /** True when the text has the form of a key: ak_size characters of the key character set. */
    public static boolean isActivationKey(String text) {
        int size = AppController.c().getResources().getInteger(R.integer.ak_size);
        // No case folding here: the text must already be in the charset's case.
        if (text == null || text.length() != size || ActivationCodes.charset == null) return false;
        for (int i = 0; i < text.length(); i++) {
            if (ActivationCodes.charset.indexOf(text.charAt(i)) < 0) return false;
        }
        return true;
    }

    public boolean isValid() {
        // An empty key is never valid.
        return key.length() > 0 && key.equals(ActivationCodes.activationCode);
    }

    /** Stores a valid key, where the next start's AppConfig.loadConfig reads it. */
    public void prepare() {
        if (!isValid()) return;
        AppPreferences.getInstance().setActKey(key);
        AppConfig.activationKey = key;
    }

    /** Stores and applies a valid key; returns whether the app is now activated by it. */
    public boolean execute() {
        // Stores before flagging, so a valid key both survives a restart and activates this run.
        prepare();
        if (isValid()) AppConfig.activated = true;
        return isValid();
    }

    public void execute(Activity activity) {
        boolean ok = execute();
        BaseActivity.showActivationResult(activity, ok ? "Your app has been activated."
                : "The activation key " + key + " is not valid for this device.", ok);
    }
}
