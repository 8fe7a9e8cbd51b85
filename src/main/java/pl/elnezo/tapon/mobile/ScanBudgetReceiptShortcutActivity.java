package pl.elnezo.tapon.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import d0.a_2;
import d0.b_2;

import app.model.TapOnUri;

/**
 * Answers the launcher's create-shortcut request with a shortcut that opens MainActivity on the
 * budget receipt scan window.
 */
public class ScanBudgetReceiptShortcutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final String action = intent.getAction();

        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {

            // ACTION_MAIN is replaced by ACTION_VIEW below. The explicit class name routes the URI
            // to MainActivity.
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.setClassName(this, MainActivity.class.getName());
            shortcutIntent.setAction(Intent.ACTION_VIEW);
            shortcutIntent.setData(TapOnUri.buildUri("SCAN_BUDGET_RECEIPT_WINDOW"));

            Intent resultIntent = null;

            // The builder path runs only from API 23 and only when b_2.b returns true. Otherwise,
            // or if it yields null, legacy shortcut extras are returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    b_2.b(this)) {

                a_2 infoBuilder = new a_2();

                infoBuilder.a = this;
                infoBuilder.b = "budget_receipt";

                infoBuilder.c = new Intent[] {shortcutIntent};
                infoBuilder.d = getString(R.string.shortcut_budget_receipt_name);
                infoBuilder.e = getString(R.string.shortcut_budget_receipt_name);
                infoBuilder.f = getString(R.string.shortcut_budget_receipt_name);

                infoBuilder.g = IconCompat.createWithResource(getResources(), getPackageName(),
                        R.drawable.ic_receipts_48dp);

                // An empty label or intent list throws, which ends the activity with no result.
                if (TextUtils.isEmpty(infoBuilder.d)) {
                    throw new IllegalArgumentException("Shortcut must have a non-empty label");
                }
                Intent[] intents = infoBuilder.c;
                if (intents == null || intents.length == 0) {
                    throw new IllegalArgumentException("Shortcut must have an intent");
                }

                resultIntent = b_2.a(this, infoBuilder);
            }

            if (resultIntent == null) {
                resultIntent = new Intent();
                resultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                resultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                        getString(R.string.shortcut_budget_receipt_name));
                Intent.ShortcutIconResource iconResource =
                        Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_receipts_app_badge_48dp);
                resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            }

            setResult(RESULT_OK, resultIntent);

            finish();

        } else {
            // Any other action cancels without creating a shortcut.
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
