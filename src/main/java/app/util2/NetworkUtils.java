package app.util2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.gallatec.qualera.AppController;

public class NetworkUtils {

    /**
     * Told the outcome of a server request. Senders report a failure through onFailure, which
     * hands it on to onError.
     */
    public interface ServerCallback {
        void onSuccess(String message);

        default void onFailure(String message) {
            onError(message);
        }

        /**
         * Does nothing by default, so a failure is dropped unless onError or onFailure is
         * overridden.
         */
        default void onError(String message) {
        }
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is still connecting gives false.
        return info != null && info.isConnected();
    }

    public static boolean isOnline() {
        return isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static void openUrl(String url) {
        openUrl(AppController.getInstance(), url);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the one-argument overload starts from the application context, which has
        // no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
