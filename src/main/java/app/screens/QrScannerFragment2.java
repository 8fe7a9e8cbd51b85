package app.screens;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
    public TextView infoView;
    public boolean cameraAsked;
    /** A code read while the camera still covered the app; it is shown once the app is back. */
    public String codeRead;

    /** The camera app's picture (its preview bitmap), read for a QR code. */
    public final ActivityResultLauncher<Void> takePicture = registerForActivityResult(
            new ActivityResultContracts.TakePicturePreview(), new ActivityResultCallback<Bitmap>() {
                @Override
                public void onActivityResult(Bitmap picture) {
                    // No picture: the user left the camera without taking one.
                    if (picture == null) {
                        return;
                    }
                    String code = readCode(picture);
                    if (code == null) {
                        infoView.setText(R.string.window_qr_scanner_no_code);
                        return;
                    }
                    codeRead = code;
                }
            });

    /** Android's answer to the camera permission; once allowed, the camera opens. */
    public final ActivityResultLauncher<String> cameraPermission = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean granted) {
                    if (granted) {
                        openCamera();
                    }
                }
            });

    public QrScannerFragment2() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showTitle = true;
        builder.showBackButton = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style style = builder.style;
        style.type = MyActionBar.LeftButtonAction.BACK;
        style.titleResId = R.string.window_qr_scanner_title;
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
    public void onResume() {
        super.onResume();
        // The camera's answer arrives before the activity resumes, while windows can't be shown.
        if (codeRead != null) {
            showCode(codeRead);
            codeRead = null;
        }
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
        if (ContextCompat.checkSelfPermission(getMainActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraPermission.launch(Manifest.permission.CAMERA);
            return;
        }
        try {
            takePicture.launch(null);
        } catch (ActivityNotFoundException e) {
            infoView.setText(R.string.window_qr_scanner_no_camera);
        }
    }

    /** The text of the QR code in the picture, or null when it holds none. */
    public static String readCode(Bitmap picture) {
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
