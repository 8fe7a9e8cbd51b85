/*
 * Inflates every layout whose XML file is found under src/main/res/layout and whose tags all name
 * classes on the test classpath, using a Robolectric activity's inflater. The test lists layout
 * ids by reflection over R.layout and reads each file. It filters each file through
 * viewClassesBuilt, which checks every tag with loads. It then inflates the layout and collects
 * failures instead of stopping at the first, so one run reports every broken layout.
 */
package pl.elnezo.tapon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.appcompat.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    /**
     * Captures a start tag's name: a letter, then word characters or dots, ending at whitespace,
     * '/' or '>'. "<TextView android:id" yields TextView, while closing tags, comments and the XML
     * prolog never match because a letter must follow '<'.
     */
    private static final Pattern TAG = Pattern.compile("<([A-Za-z][\\w.]*)[\\s/>]");

    @Test
    public void everyLayoutWhoseViewClassesAreBuiltInflates() throws Exception {
        // An activity's inflater, as the screens have: layouts hold fragment containers (the maps).
        AppCompatActivity context = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = context.getLayoutInflater();
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            File file = new File("src/main/res/layout/" + field.getName() + ".xml");
            // The path is relative to the working directory, and an id with no file there is
            // skipped rather than failed.
            if (!file.exists()) {
                continue;
            }
            String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            if (!viewClassesBuilt(xml)) {
                continue;
            }
            try {
                FrameLayout parent = new FrameLayout(context);
                // A merge root has no view of its own, so it must be attached to the parent; any
                // other layout is inflated detached.
                inflater.inflate(field.getInt(null), parent, xml.contains("<merge"));
                inflated++;
            } catch (RuntimeException e) {
                failures.add(field.getName() + ": " + e);
            }
        }
        // Comparing against an empty list prints every collected failure in the assertion message.
        assertEquals(new ArrayList<String>(), failures);
        // Guards against a run where every file was skipped and the loop passed without checking
        // anything.
        assertTrue(inflated > 0);
    }

    private static boolean viewClassesBuilt(String xml) {
        Matcher tag = TAG.matcher(xml);
        while (tag.find()) {
            String name = tag.group(1);
            // These tags name no view class, so they are not looked up.
            if (name.equals("merge") || name.equals("include") || name.equals("requestFocus")) {
                continue;
            }
            // A bare name as written in layouts is tried in android.widget, android.view and
            // android.webkit, while a fully qualified name loads as it stands.
            if (!loads(name) && !loads("android.widget." + name) && !loads("android.view." + name)
                    && !loads("android.webkit." + name)) {
                return false;
            }
        }
        return true;
    }

    private static boolean loads(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
