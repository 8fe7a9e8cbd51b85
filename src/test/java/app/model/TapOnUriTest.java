/*
 * Checks that a URI built by TapOnUri.buildUri for a window name parses back with action type 1
 * and that name. A tapon link whose host is not a window gets action type 2 and a null window.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TapOnUriTest {

    @Test
    public void aShortcutLinkOpensItsWindowAndAnUnknownHostStaysUndefined() {
        TapOnUri shortcut = new TapOnUri(TapOnUri.buildUri("USER_QRCODE_WINDOW"));
        assertEquals(1, shortcut.actionType);
        assertEquals("USER_QRCODE_WINDOW", shortcut.window);

        TapOnUri other = new TapOnUri(Uri.parse("tapon://open?objectId=7"));
        assertEquals(2, other.actionType);
        assertNull(other.window);
    }
}
