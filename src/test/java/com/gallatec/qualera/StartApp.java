package com.gallatec.qualera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.util2.AppConfig;
import app.util2.AppPreferences;
import backend.BackendServer;
import com.zenvotro.nicev.WrappedInputBox;

/**
 * The start command (README, "Starting the app"); it is not part of the test run, which takes
 * only *Test classes. It starts the backend stand-in and the manifest's launcher activity, follows
 * each activity that a screen starts, writes a picture of each screen to target/screens/ and prints
 * its visible texts. On the registration screen it fills the form as a first user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer(0);
        server.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            // The preferences file is named by the config, so it is loaded first.
            AppConfig.loadConfig();
            AppPreferences.getInstance().putString("server_url", server.url());
            // The manifest's launcher activity. If there is none this is null and no screen runs.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            File dir = new File("target/screens");
            dir.mkdirs();
            // The loop ends once a screen starts no app screen within settle's time. n numbers the
            // pictures in order, e.g. "1-SplashActivity.png".
            for (int n = 1; intent != null; n++) {
                // asSubclass throws ClassCastException if the named class is not an Activity.
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // Built with the intent that started it, so its extras reach the screen.
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                // The picture is taken after settle, so it shows the screen once its queued work
                // has run.
                Intent next = StartFlowTest.settle(activity);
                File picture = new File(dir, n + "-" + screen.getSimpleName() + ".png");
                View root = activity.getWindow().getDecorView();
                // The size is the decor view's laid-out size, fixed by the w360dp-h640dp
                // qualifier. createBitmap throws if the width or height is zero.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(picture)) {
                    // PNG is lossless, so the quality of 100 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("== " + screen.getSimpleName() + " (" + picture + ")");
                printTexts(root);
                // The form is filled only when registration has started nothing by itself.
                if (next == null && activity instanceof RegisterActivity) {
                    System.out.println("-- fills the form: Ada Obi, ada@example.com, a state; presses Continue");
                    ViewGroup form = activity.findViewById(R.id.form_container);
                    StartFlowTest.fill(form, 0, "Ada Obi");
                    StartFlowTest.fill(form, 1, "ada@example.com");
                    ((Spinner) form.getChildAt(4).findViewById(R.id.edit_box)).setSelection(1);
                    activity.findViewById(R.id.continue_button).performClick();
                    next = StartFlowTest.settle(activity);
                }
                intent = next;
            }
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) return;
        // Empty texts are skipped. EditText is a TextView, so typed text prints too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof WrappedInputBox) {
            // Input boxes print with a trailing colon, as a label.
            System.out.println("   " + ((WrappedInputBox) view).getText() + ":");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
