// Stand-in for ActiveAndroid (not served by Maven Central): only the members this app calls, storing rows in SQLite.
package com.activeandroid.app;

import com.activeandroid.Cache;

/** Application that opens the model store when the process starts. */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Cache.initialize(this);
    }
}
