package pl.elnezo.tapon.mobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher does, against the server stand-in, and prints what the screen shows after the
 * start and after each step of -Dsteps (';'-separated, as Launcher.step takes them: tap:TEXT_OR_ID, hold:TEXT_OR_ID,
 * type:ID_OR_HINT=TEXT, keys:DIGITS, scroll:TEXT_OR_ID, scrollback:TEXT_OR_ID, menu:TITLE, allow, deny, back,
 * wait:SECONDS, link:URI, share:FILE). See the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        Launcher app = Launcher.start();
        try {
            show(app, "start");
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                if (!step.trim().isEmpty()) {
                    app.step(step.trim());
                    show(app, step.trim());
                }
            }
        } finally {
            app.stop();
        }
    }

    private static void show(Launcher app, String after) throws Exception {
        System.out.println("== after " + after + " (" + app.screenshot() + ")\n" + app.screen());
    }
}
