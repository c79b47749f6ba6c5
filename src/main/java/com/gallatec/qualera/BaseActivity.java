package com.gallatec.qualera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;
import java.util.Map;

import app.util2.ResultCallback2;

/**
 * The parent of every screen.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private final Map<Integer, ResultCallback2<Intent>> resultCallbacks = new HashMap<>();

    public abstract String getScreenName();

    protected void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /** The callback gets the data of a successful result for this request code. */
    public void registerResultCallback(int requestCode, ResultCallback2<Intent> callback) {
        resultCallbacks.put(requestCode, callback);
    }

    public void unregisterResultCallback(int requestCode) {
        resultCallbacks.remove(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ResultCallback2<Intent> callback = resultCallbacks.get(requestCode);
        if (callback != null && resultCode == RESULT_OK && data != null) {
            callback.onResult(data);
        }
    }

    public static void showActivationResult(Context context, String message, boolean success) {
        new AlertDialog.Builder(context)
                .setTitle(success ? "Activation Successful" : "Activation Failed")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /** Opens the screen with this simple class name; the activity reads param from the extra "param". */
    public static void startActivityByName(Context context, String name, String param) {
        Class<?> screen;
        try {
            screen = Class.forName("com.gallatec.qualera." + name);
        } catch (ClassNotFoundException e) {
            return;
        }
        Intent intent = new Intent(context, screen);
        intent.putExtra("param", param);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
