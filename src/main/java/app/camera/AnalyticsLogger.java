/*
 * Keeps one Facebook AppEventsLogger in a static field shared by the whole app. Each path
 * activates app event tracking before it builds the logger.
 */
package app.camera;

import android.app.Activity;
import android.app.Application;

import com.facebook.appevents.AppEventsLogger;

public class AnalyticsLogger {
    public static AppEventsLogger logger;

    /**
     * Builds the logger only on the first call, from the activity's application, and returns the
     * cached one after that.
     */
    public static AppEventsLogger getLogger(Activity activity) {
        if(logger == null) {
            Application application = activity.getApplication();
            AppEventsLogger.activateApp(application);
            logger = AppEventsLogger.newLogger(application);
        }

        return logger;
    }

    /**
     * Unlike getLogger, this always activates and rebuilds, replacing any logger already cached.
     */
    public static void activate(Application application) {
        AppEventsLogger.activateApp(application);
        logger = AppEventsLogger.newLogger(application);
    }
}
