package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions and tells the callback which were granted. An activity hands the
 * answer on from onRequestPermissionsResult to onResult.
 */
public class PermissionRequester {
    /**
     * onResult ignores any other code, so it must differ from the activity's other request codes.
     */
    public static final int REQUEST_CODE = 1701;

    /** Callers override the methods they need. */
    public static abstract class PermissionCallback {
        public void onResult(List<String> granted) {
        }

        public void onGranted() {
        }

        public void onDenied(List<String> denied) {
        }

        public void onDenied() {
        }
    }

    private final Context context;
    private final String[] permissions;
    private final PermissionCallback callback;

    public PermissionRequester(Context context, String[] permissions, PermissionCallback callback) {
        this.context = context;
        this.permissions = permissions;
        this.callback = callback;
    }

    public void request() {
        int[] grants = new int[permissions.length];
        boolean all = true;
        for (int i = 0; i < permissions.length; i++) {
            grants[i] = ContextCompat.checkSelfPermission(context, permissions[i]);
            all &= grants[i] == PackageManager.PERMISSION_GRANTED;
        }
        // Only an activity can show the prompt; any other context gets the current state reported
        // at once.
        if (!all && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE);
        } else {
            // Also taken when all are granted, so the callback runs before request returns.
            onResult(REQUEST_CODE, permissions, grants);
        }
    }

    public void onResult(int requestCode, String[] perms, int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        List<String> granted = new ArrayList<>();
        // Starts with every permission, so those without a grant result, as with an empty answer
        // after a cancelled prompt, stay denied.
        List<String> denied = new ArrayList<>(Arrays.asList(perms));
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perms[i]);
                denied.remove(perms[i]);
            }
        }
        // onResult is always called before onGranted or onDenied; the no-argument onDenied is
        // never called here.
        callback.onResult(granted);
        if (denied.isEmpty()) {
            callback.onGranted();
        } else {
            callback.onDenied(denied);
        }
    }
}
