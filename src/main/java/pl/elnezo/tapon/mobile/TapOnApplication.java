/*
 * On application creation, initialises the SDK holder with the application context, then activates
 * analytics logging.
 */
package pl.elnezo.tapon.mobile;

import androidx.multidex.MultiDexApplication;

import app.camera.AnalyticsLogger;
import app.camera.SdkHolder;

public class TapOnApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        SdkHolder.init(getApplicationContext());
        AnalyticsLogger.activate(this);
    }
}
