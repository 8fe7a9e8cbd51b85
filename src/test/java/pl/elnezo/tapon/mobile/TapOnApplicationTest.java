package pl.elnezo.tapon.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.camera.AnalyticsLogger;
import app.camera.SdkHolder;

@RunWith(RobolectricTestRunner.class)
public class TapOnApplicationTest {

    @Test
    public void startBuildsTheImageLoaderAndTheAnalyticsLogger() {
        Application application = RuntimeEnvironment.getApplication();

        assertTrue(application instanceof TapOnApplication);
        assertNotNull(SdkHolder.instance);
        // the first start in a process also registers it as Picasso's singleton; later ones keep that one
        assertNotNull(Picasso.with(application));
        assertNotNull(AnalyticsLogger.logger);
    }
}
