package com.gallatec.qualera;

import android.app.Application;

/**
 * The application; its instance is the app-wide context.
 */
public class AppController extends Application {
    private static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppController getInstance() {
        return instance;
    }

    public static AppController c() {
        return getInstance();
    }

    public static AppController getAppContext() {
        return getInstance();
    }

    public static AppController getContext() {
        return getInstance();
    }
}
