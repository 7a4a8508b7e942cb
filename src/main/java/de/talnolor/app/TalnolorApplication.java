package de.talnolor.app;

import android.app.Application;

import app.core.TalnolorBaseActivity;

/**
 * The app's process: sets up the configuration, the storage profiles and the request log before
 * Android starts any part of the app, so widgets, receivers and services started without the main
 * activity find them too.
 */
public class TalnolorApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        TalnolorBaseActivity.initConfig(this);
    }
}
