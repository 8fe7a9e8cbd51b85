/*
 * Opens the stored url with an ACTION_VIEW intent when the view is clicked.
 */
package app.screens;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class OpenUrlListener implements View.OnClickListener {
    public final MessageWindowFragment fragment;
    public final String url;

    public OpenUrlListener(MessageWindowFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        // Any exception from parsing or from startActivity, such as having no app to handle the
        // URI, is printed and the click is otherwise ignored.
        try {
            Uri uri = Uri.parse(this.url);
            this.fragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
