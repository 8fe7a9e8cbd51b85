package app.screens;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import app.model.ActionBarConfig;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

/**
 * Reads a QR code: the camera takes a picture and zxing reads the code in it. The code goes to the
 * promotional-code lookup that a typed code goes to (for the company when one is handed in), and
 * the scanner leaves the back stack, so going back returns to the window it was opened from.
 */
public class QrScannerFragment2 extends BaseLocationFragment {
    public static final int REQUEST_CAMERA_PERMISSION = 31;
    public static final int REQUEST_PICTURE = 32;

    public TextView infoView;
    public boolean cameraAsked;

    public QrScannerFragment2() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showTitle = true;
        builder.showBackButton = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style style = builder.style;
        style.type = MyActionBar.LeftButtonAction.BACK;
        style.textSize = R.string.window_qr_scanner_title;
        this.layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_qr_scanner;
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        infoView = (TextView) view.findViewById(R.id.qrScannerInfoView);
        view.findViewById(R.id.qrScannerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
    }

    @Override
    public void onUserVisible() {
        // The camera opens by itself once; the button opens it again.
        if (!cameraAsked) {
            cameraAsked = true;
            openCamera();
        }
    }

    public final void openCamera() {
        MainActivity activity = getMainActivity();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
        } catch (ActivityNotFoundException e) {
            infoView.setText(R.string.window_qr_scanner_no_camera);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICTURE || resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        String code = readCode((Bitmap) data.getExtras().get("data"));
        if (code == null) {
            infoView.setText(R.string.window_qr_scanner_no_code);
            return;
        }
        showCode(code);
    }

    /** The text of the QR code in the picture, or null when it holds none. */
    public static String readCode(Bitmap picture) {
        if (picture == null) {
            return null;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new QRCodeReader().decode(bitmap).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * Opens the code's lookup and takes the scanner out of the back stack: the windows above the
     * one it was opened from (KEY_BACK_TO_WINDOW) are dropped beneath the lookup.
     */
    public final void showCode(String code) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        PromotionalCodesFragment2 window = new PromotionalCodesFragment2();
        Bundle codeArgs = new Bundle();
        codeArgs.putString("code", code);
        codeArgs.putLong("companyId", args.getLong("companyId"));
        window.setArguments(codeArgs);
        MainActivity activity = getMainActivity();
        int scannerIndex = activity.backStack.size() - 1;
        if (activity.showWindow(window, true)) {
            activity.popWindowsTo(scannerIndex - args.getInt(ParamKeys.KEY_BACK_TO_WINDOW, scannerIndex - 1), true, true);
        }
    }
}
