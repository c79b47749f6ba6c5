/*
 * Wraps one private SharedPreferences file, named by the static prefsName, behind typed getters
 * and setters. Most accessors use fixed keys and fall back to an empty string, 0 or false when a
 * key is absent, while the generic ones take the key from the caller. Every write goes through one
 * editor opened at construction and is committed synchronously before the method returns. Install,
 * last-launch and last-notification times are stored as whole seconds since the epoch.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallatec.qualera.AppController;

public class AppPreferences {

    /**
     * Read only in the constructor, so it must be set before the first instance is built.
     */
    public static String prefsName;

    private static AppPreferences instance;
    SharedPreferences prefs;
    Context context;
    SharedPreferences.Editor editor;

    int mode = Context.MODE_PRIVATE;

    /**
     * Returns the held instance when one is set; otherwise it builds a new one, which opens the
     * preferences file through the application context.
     */
    public static AppPreferences getInstance() {

        if (instance != null)
            return instance;
        else
            return new AppPreferences();
    }

    public AppPreferences() {
        context = AppController.getInstance().getApplicationContext();
        prefs = context.getSharedPreferences(prefsName, mode);
        // One editor is kept and reused, and each setter puts its value and commits it, so no
        // write is left pending between calls.
        editor = prefs.edit();
    }

    public void setTakov(boolean value) {

        editor.putBoolean("_takov_",value);

        editor.commit();
    }

    public void setSubscribeVersion(boolean status){

        editor.putBoolean("_subscribe_version_", status);

        editor.commit();
    }

    /**
     * Removes every key, including the install time, so the next recordInstall call stores a fresh
     * timestamp.
     */
    public void clear() {

        editor.clear();

        editor.commit();
    }

    public String getActKey() {

        return prefs.getString("act_key", "");
    }

    public String getClassroomSubjects() {

        return prefs.getString("_classroom_subjects_", "");
    }

    public long getInstallTime() {

        return prefs.getLong("__install__", 0);
    }


    public int getInt(String param) {

        return prefs.getInt(param, 0);
    }

    public int getIntWithDefault(String param, int defaultVal) {

        return prefs.getInt(param, defaultVal);
    }

    public boolean isSubscribedApp() {

        return prefs.getBoolean("_subscribe_app_", false);
    }

    public boolean isSubscribedAuthor() {

        return prefs.getBoolean("_subscribe_author_", false);
    }

    public boolean isSubscribedVersion() {

        return prefs.getBoolean("_subscribe_version_", false);
    }

    public long getLastLaunch() {

        return prefs.getLong("__last_launch__", 0);
    }

    public long getLastNotifyDate() {

        return prefs.getLong("__last_notify_date__", 0);
    }

    public String getNtoken() {

        return prefs.getString("_ntoken_", "");
    }

    public String getString(String param) {

        return prefs.getString(param, "");
    }

    public String getStringWithDefault(String param, String defaultValue) {

        return prefs.getString(param, defaultValue);
    }

    public boolean isTakov() {

        return prefs.getBoolean("_takov_", false);
    }

    public void setActKey(String value) {

        editor.putString("act_key", value);
        editor.commit();
    }

    public void setSubscribeApp(boolean status) {

        editor.putBoolean("_subscribe_app_", status);

        editor.commit();
    }

    public void setSubscribeAuthor(boolean status) {

        editor.putBoolean("_subscribe_author_", status);

        editor.commit();
    }

    public void setClassroomSubjects(String value) {

        editor.putString("_classroom_subjects_", value);

        editor.commit();
    }

    /**
     * Writes only when no install time exists yet, so repeated calls keep the first recorded
     * value.
     */
    public void recordInstall() {

        if (prefs.contains("__install__"))
            return;

        long timeStamp = System.currentTimeMillis() / 1000;

        editor.putLong("__install__", timeStamp);

        editor.commit();
    }

    /**
     * With added true the stored value, or 0 if it is absent, is increased: stored 3 and value 2
     * give 5. With added false the value replaces whatever was stored.
     */
    public void addInt(String name, int value, boolean added) {

        int m = 0;

        if (added) {
            m = getInt(name) + value;
        }

        else
            m = value;

        editor.putInt(name, m);
        editor.commit();
    }

    public void recordLaunch() {

        long timeStamp = System.currentTimeMillis() / 1000;

        editor.putLong("__last_launch__", timeStamp);
        // The launch counter defaults to 0, so the first call stores 1, and it is committed
        // together with the timestamp.
        editor.putInt("__launches__", getInt("__launches__") + 1);

        editor.commit();
    }

    public void recordNotifyDate() {

        long timeStamp = System.currentTimeMillis() / 1000;

        editor.putLong("__last_notify_date__", timeStamp);

        editor.commit();
    }

    public void setNtoken(String token) {

        editor.putString("_ntoken_", token);

        editor.commit();
    }

    public void putString(String name, String value) {

        editor.putString(name, value);
        editor.commit();
    }

}
