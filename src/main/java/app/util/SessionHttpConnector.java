/*
 * Extends Picasso's UrlConnectionDownloader and overrides only openConnection. Each image
 * connection is opened by the base class and then decorated before it is returned. The user agent
 * and socket factory are built once in the constructor, while login state is read again for each
 * request.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.camera.UserSession;
import app.net.ApiClient;

import app.tls.TlsSocketFactory;

import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Adds the session cookie, user agent and cache headers to outgoing connections.
 */
public class SessionHttpConnector extends UrlConnectionDownloader {
    public SessionHttpConnector(final Context context) {
        super(context);

        this.context = context;
        this.userAgent = ApiClient.buildUserAgent(context);

        // If building the factory throws, the field stays null and HTTPS connections keep their
        // default factory.
        try {
            sslSocketFactory = new TlsSocketFactory();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected HttpURLConnection openConnection(final Uri imageUri) throws IOException {
        HttpURLConnection hpc = super.openConnection(imageUri);
        // A logged-out user gets an empty id, which skips the cookie below.
        String sessionId = UserSession.getInstance(context).isLoggedIn() ?
                UserSession.getInstance(context).getAccessToken() : "";

        if (!TextUtils.isEmpty(sessionId)) {
            hpc.setRequestProperty("Cookie", "sessionId=" + sessionId);
        }

        hpc.setRequestProperty("User-Agent", this.userAgent);

        // 31536000 seconds is 365 days, so cached images may be used for a year, stale ones
        // included.
        hpc.setRequestProperty("Cache-Control",
                "private,max-age=31536000,max-stale=31536000");

        // Applied only to HTTPS connections and only when the constructor managed to create the
        // factory.
        if (hpc instanceof HttpsURLConnection && sslSocketFactory != null) {
            ((HttpsURLConnection) hpc).setSSLSocketFactory(sslSocketFactory);
        }

        return hpc;
    }

    public Context context;
    public String userAgent;
    public TlsSocketFactory sslSocketFactory;
}
