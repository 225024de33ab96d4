/*
 * Fills Firstjson's static feed URL and package name when the application is created, before any
 * activity runs.
 */
package cyretix.paradva.jasonads;

import android.app.Application;

/**
 * The module's start: sets what Firstjson reads before its onCreate.
 */
public class JsonAdsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Firstjson.jsonUrl = getString(R.string.json_url);
        Firstjson.appPackageName = getPackageName();
    }
}
