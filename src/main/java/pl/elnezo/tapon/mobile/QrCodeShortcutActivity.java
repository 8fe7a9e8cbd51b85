/*
 * Answers a launcher's create-shortcut request with a shortcut that opens MainActivity on the QR
 * code window. When pinned shortcuts are supported on API 23 or later, it returns a result built
 * from ShortcutInfoCompat. Otherwise it returns the legacy name, intent and icon extras. Any other
 * action cancels the request.
 */
package pl.elnezo.tapon.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import app.model.TapOnUri;

public class QrCodeShortcutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final String action = intent.getAction();

        // Only ACTION_CREATE_SHORTCUT yields a shortcut; any other launch finishes with
        // RESULT_CANCELED.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {

            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.setClassName(this, MainActivity.class.getName());
            // setAction replaces the ACTION_MAIN given to the constructor, so the shortcut
            // launches MainActivity with ACTION_VIEW and the QR code window URI.
            shortcutIntent.setAction(Intent.ACTION_VIEW);
            shortcutIntent.setData(TapOnUri.buildUri("USER_QRCODE_WINDOW"));

            Intent resultIntent = null;

            // The builder path runs only from API 23 and only when isRequestPinShortcutSupported returns true. Otherwise,
            // or if it yields null, legacy shortcut extras are returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ShortcutManagerCompat.isRequestPinShortcutSupported(this)) {

                // The fixed id "qr_code" identifies this shortcut to the shortcut manager.
                ShortcutInfoCompat.Builder infoBuilder = new ShortcutInfoCompat.Builder(this, "qr_code");

                infoBuilder.setIntents(new Intent[] {shortcutIntent});
                // The same string serves as the short label, long label and disabled message.
                infoBuilder.setShortLabel(getString(R.string.shortcut_qr_code_name));
                infoBuilder.setLongLabel(getString(R.string.shortcut_qr_code_name));
                infoBuilder.setDisabledMessage(getString(R.string.shortcut_qr_code_name));

                infoBuilder.setIcon(IconCompat.createWithResource(getResources(), getPackageName(),
                        R.drawable.ic_qr_code_48dp));

                // An empty label or intent list makes build() throw, which ends the activity with
                // no result.
                resultIntent = ShortcutManagerCompat.createShortcutResultIntent(this, infoBuilder.build());
            }

            if (resultIntent == null) {
                resultIntent = new Intent();
                resultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                resultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                        getString(R.string.shortcut_qr_code_name));
                Intent.ShortcutIconResource iconResource =
                        Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_qr_code_app_badge_48dp);
                resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            }

            // Either result intent is returned with RESULT_OK.
            setResult(RESULT_OK, resultIntent);

            finish();

        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
