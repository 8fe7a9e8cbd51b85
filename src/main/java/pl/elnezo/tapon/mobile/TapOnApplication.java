package pl.elnezo.tapon.mobile;

import c1.f_2;

import app.camera.AnalyticsLogger;
import app.camera.SdkHolder;

public class TapOnApplication extends f_2 {

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialized with the application context, not this instance, before analytics is
        // activated.
        SdkHolder.init(getApplicationContext());
        AnalyticsLogger.activate(this);
    }
}
