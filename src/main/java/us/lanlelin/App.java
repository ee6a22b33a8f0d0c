/*
 * Starts Crashlytics crash reporting through Fabric as soon as the application process is created.
 */
package us.lanlelin;

import io.fabric.sdk.android.Fabric;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }
}
