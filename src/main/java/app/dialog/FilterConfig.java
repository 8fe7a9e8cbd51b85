package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import app.model.Folder;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;

/**
 * Asks for a new name of a folder, starting from its current name. The dialog stays open while
 * the name is empty or nameFilter rejects it; otherwise it closes and hands the folder and the
 * name to positiveListener.
 */
public class FilterConfig extends AlertDialog implements View.OnClickListener {

    public interface Listener {
        void onRefreshRequested(Folder folder, String name);
    }

    public interface AllowListFilter {
        boolean isAllowed(String name);
    }

    public final Folder folder;
    public EditText nameInput;
    public Listener positiveListener;
    public AllowListFilter nameFilter;

    public FilterConfig(Context context, Folder folder) {
        super(context);
        this.folder = folder;
        setTitle(context.getString(R.string.window_receipts_folder_details_edit_name));

        nameInput = new EditText(context);
        nameInput.setSingleLine(true);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameInput.setText(folder.name);
        nameInput.setSelection(nameInput.getText().length());
        FrameLayout container = new FrameLayout(context);
        int padding = DimensionUtils.dpToPx(20);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(nameInput);
        setView(container);

        // The listeners are replaced in onCreate, so a rejected name does not close the dialog.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getButton(BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            nameInput.requestFocus();
            return;
        }
        if (nameFilter != null && !nameFilter.isAllowed(name)) {
            nameInput.setError(getContext().getString(R.string.error_folder_name_already_exist));
            return;
        }
        dismiss();
        if (positiveListener != null) {
            positiveListener.onRefreshRequested(folder, name);
        }
    }
}
