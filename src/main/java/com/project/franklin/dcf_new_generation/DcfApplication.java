/*
 * Application subclass that at creation publishes itself as a static instance, creates the shared
 * TransmissionHub, caches four input names from string resources and then runs AppInitializer.
 */
package com.project.franklin.dcf_new_generation;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import core.Strings;
import app.transmission.TransmissionHub;
import startup.AppInitializer;

public class DcfApplication extends Application {
    /**
     * Null until onCreate runs init, so getInstance returns null before that.
     */
    static DcfApplication instance;
    private TransmissionHub appComponent;
    public String input1Name;
    public String input2Name;
    public String input3Name;
    public String input4Name;

    public static DcfApplication getInstance() {
        return instance;
    }

    public TransmissionHub getAppComponent() {
        return appComponent != null ? appComponent : null;
    }

    void init() {
        instance = this;

        appComponent = new TransmissionHub();
        input1Name = getString(Strings.input1Name);
        input2Name = getString(Strings.input2Name);
        input3Name = getString(Strings.input3Name);
        input4Name = getString(Strings.input4Name);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("dcfApplication", "onConfigurationChanged");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init runs first so that code run by AppInitializer can already reach getInstance and the
        // app component.
        init();
        new AppInitializer().initialize(this);
        Log.d("dcfApplication", "onCreate");
    }
}
