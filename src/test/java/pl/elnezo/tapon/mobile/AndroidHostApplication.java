package pl.elnezo.tapon.mobile;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The host's part that Robolectric leaves out: Android creates the content providers that the manifest declares
 * (the libraries' init providers among them) before it calls the application's onCreate. This does that, then
 * runs TapOnApplication as Android would, in what is a new process (no image loader kept from an earlier one).
 * Named in robolectric.properties.
 */
public class AndroidHostApplication extends TapOnApplication {

    @Override
    public void onCreate() {
        try {
            Field picasso = Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, null);
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> -p.initOrder));
            for (ProviderInfo info : providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class))
                        .create(info);
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
