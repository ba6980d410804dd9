/*
 * Android Application entry point that creates the preference manager before handing startup to
 * the parent class and keeps its own static reference to itself.
 */
package ch.jalrovex.snapshare;

import ch.jalrovex.snapshare.repository.store.PrefManager_;

public final class SnapShareApp_ extends SnapShareApplication {

    private static SnapShareApplication app;

    private void initPrefs() {
        prefs = new PrefManager_(this);
    }

    @Override
    public void onCreate() {
        app = this;
        // This must run before super.onCreate(), because the parent's startup writes the launch
        // timestamp through prefs.
        initPrefs();
        super.onCreate();
    }

}
