/*
 * Picasso target that puts a loaded receipt bitmap into the owner's receiptImage. On success and
 * on failure it hides the owner's progress only when no currentTask is running, and it clears
 * owner.imageLoadCallback.
 */
package app.screens;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ReceiptImageTarget implements Target {
    public final ReceiptDetailsFragment owner;

    public ReceiptImageTarget(ReceiptDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepareLoad(@Nullable Drawable placeHolderDrawable) {

    }

    @Override
    public void onBitmapLoaded(@NonNull Bitmap bitmap, @NonNull Picasso.LoadedFrom from) {
        owner.receiptImage.setImageBitmap(bitmap);

        // The progress indicator is shared with currentTask, so it stays up while that task is
        // still running.
        if (owner.currentTask == null) {
            owner.hideProgress();
        }
        // The same cleanup also runs on failure, so in both cases the owner no longer holds a
        // pending image callback.
        owner.imageLoadCallback = null;
    }

    @Override
    public void onBitmapFailed(@Nullable Drawable errorDrawable) {
        if (owner.currentTask == null) {
            owner.hideProgress();
        }
        owner.imageLoadCallback = null;
    }
}
