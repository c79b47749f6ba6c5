package app.util2;

import api.ApiClient;

/**
 * What the app does once, on the first launch after installation.
 */
public class SyncManager {

    /** Announces the new install to the app's server; the answer is not needed. */
    public static void onFirstInstall() {
        new ApiClient().connect(null);
    }
}
