/*
 * Sends HTTP requests described by ApiRequest objects and turns each reply into an ApiResult,
 * either on the calling thread through request or on an AsyncTask through executeAsync.
 * performRequest opens a connection with createConnection, or with createUploadConnection when a
 * file is attached, follows redirects, refuses replies without the expected X-Powered-By value,
 * and parses the JSON body. RequestTask reads the request's task mode to decide whether a stored
 * result from storage is delivered before the network call, instead of it or after it, and whether
 * the fresh result is written back to storage. Tasks stay in the tasks list until they complete or
 * are cancelled. Once the list is empty, scheduleFlush posts a FlushTask to the main thread to
 * drain callbacks.
 */
package app.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.camera.AllCacheFilesFilter;
import app.camera.LocationErasingRepository;
import app.camera.ResponseCache;
import app.camera.UserSession;
import app.data.EnumTables;
import app.data.HtmlBuilder;
import app.io.IoUtils;
import app.tls.TlsSocketFactory;
import app.util.DimensionUtils;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import pl.elnezo.tapon.mobile.MainActivity;

public class ApiClient {
    public Context context;
    public String userAgent;
    public ResponseCache storage;
    public ApiListener listener;
    /**
     * Tasks started through executeAsync. Each one is removed in onPostExecute or onCancelled, so
     * an empty list means no asynchronous request is in flight.
     */
    public ArrayList<RequestTask> tasks;
    /**
     * Handlers waiting for the whole batch to end. FlushTask calls onFinished(null) on the
     * attached ones and clears the list, but only once tasks is empty.
     */
    public ArrayList<ResponseHandler> callbacks;
    /**
     * Stays null when the TlsSocketFactory constructor throws; HTTPS connections then keep the
     * platform's default socket factory.
     */
    public TlsSocketFactory sslSocketFactory;
    /**
     * Bound to the main looper, so posted FlushTasks run on the UI thread.
     */
    public Handler handler;

    /**
     * Returns true only if some value of an X-Powered-By header equals the fixed marker exactly,
     * with a case-sensitive key comparison. performRequest throws UnauthorizedException when this
     * is false.
     */
    public static boolean hasTapOnHeader(final HttpURLConnection conn) {
        for (final Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if ("X-Powered-By".equals(header.getKey())) {
                for (final String value : header.getValue()) {
                    if ("TapOn".equals(value)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Seeds a builder through HtmlBuilder.builderOf with a fixed token and a slash, then appends
     * the app version name. The JVM http.agent property follows after a single space, but only
     * when it is set; without it the string ends at the version name.
     */
    public static String buildUserAgent(final Context context) {
        final String defaultAgent = System.getProperty("http.agent");
        final StringBuilder userAgent = HtmlBuilder.builderOf("TapOn", "/");
        userAgent.append(DimensionUtils.getVersionName(context));
        if (defaultAgent != null) {
            userAgent.append(" ");
            userAgent.append(defaultAgent);
        }
        return userAgent.toString();
    }

    /**
     * Returns the first value of the first header whose key equals "ETag" exactly. It returns null
     * when no such header exists or its list is empty. Using equals makes the status-line entry,
     * whose key is null, harmless.
     */
    public static String getETag(final HttpURLConnection conn) {
        for (final Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if ("ETag".equals(header.getKey())) {
                final Iterator<String> iterator = header.getValue().iterator();
                if (iterator.hasNext()) {
                    return iterator.next();
                }
            }
        }
        return null;
    }

    /**
     * Looks up the stored result for the request. RequestTask calls this from onPreExecute, on the
     * main thread, and treats null as nothing stored.
     */
    public static ApiResult dispatch(final ApiClient client, final ApiRequest request) {
        return client.storage.loadResponse(request);
    }

    /**
     * Posts only when nothing is in flight and someone is waiting. FlushTask checks the same
     * condition again when it runs, because a new task may have started in between.
     */
    public static void scheduleFlush(final ApiClient client) {
        if (!client.hasRunningTasks() && !client.callbacks.isEmpty()) {
            client.handler.post(new FlushTask(client));
        }
    }

    /**
     * Every request header is set before getOutputStream, because writing the body sends the
     * headers. The cookie argument carries a redirect's Set-Cookie value to the next hop.
     */
    public final HttpURLConnection createConnection(final URL url, final String method, final String params, final String cachedEtag, final String setCookie) throws IOException {
        final HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        if (conn instanceof HttpsURLConnection && this.sslSocketFactory != null) {
            ((HttpsURLConnection)conn).setSSLSocketFactory(this.sslSocketFactory);
        }
        // Allows 20 s to connect and 18 s between reads. A timeout surfaces as an IOException,
        // which performRequest stores as the result's error.
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(18000);
        conn.setDoInput(true);
        conn.setRequestMethod(method);
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        conn.setRequestProperty("User-Agent", this.userAgent);
        // The stored ETag lets the server answer 304, which performRequest reports as unmodified.
        if (cachedEtag != null) {
            conn.addRequestProperty("If-None-Match", cachedEtag);
        }
        if (setCookie != null) {
            conn.setRequestProperty("Cookie", setCookie);
        }
        // A body is written only for POST with non-empty params. GET sends its params in the query
        // string that performRequest builds, and other methods send none.
        if ("POST".equals(method) && !TextUtils.isEmpty(params)) {
            conn.setDoOutput(true);
            final OutputStream os = conn.getOutputStream();
            final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(params);
            writer.flush();
            writer.close();
            os.close();
        }
        return conn;
    }

    /**
     * Sends the file as a multipart/form-data POST with the fixed boundary "+++++". Each params
     * entry except the key "headers" becomes a text part ahead of the file part, and the body ends
     * with "--+++++--". Automatic redirects are off, so performRequest sees a 3xx reply and
     * rebuilds the upload itself. The file stream is closed in finally on every path.
     */
    public final HttpURLConnection createUploadConnection(final URL url, final HashMap<String, String> params, final File file) throws IOException {
        final FileInputStream fileInputStream = new FileInputStream(file);
        try {
        final HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        if (conn instanceof HttpsURLConnection && this.sslSocketFactory != null) {
            ((HttpsURLConnection)conn).setSSLSocketFactory(this.sslSocketFactory);
        }
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        conn.setRequestProperty("User-Agent", this.userAgent);
        conn.setRequestProperty("ENCTYPE", "multipart/form-data");
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=+++++");
        conn.setRequestProperty("uploaded_file", file.getName());
        conn.setInstanceFollowRedirects(false);
        final StringBuilder stringBuilder = new StringBuilder();
        if (params != null) {
            for (final Map.Entry<String, String> e : params.entrySet()) {
                // String.valueOf turns a null key into "null" instead of throwing, so such an
                // entry is still written as a part.
                if (!String.valueOf(e.getKey()).equals("headers")) {
                    stringBuilder.append("--");
                    stringBuilder.append("+++++");
                    stringBuilder.append("\r\n");
                    stringBuilder.append("Content-Disposition: form-data; name=\"");
                    stringBuilder.append(e.getKey());
                    stringBuilder.append('\"');
                    stringBuilder.append("\r\n");
                    stringBuilder.append("\r\n");
                    stringBuilder.append(e.getValue());
                    stringBuilder.append("\r\n");
                }
            }
        }
        // The file part's headers are appended to the same builder, so the text parts and the file
        // header go out in a single write.
        final String head = stringBuilder.append("--").append("+++++").append("\r\n").append("Content-Disposition: form-data; name=file;filename=\"").append(file.getName()).append("\"").append("\r\n").append("\r\n").toString();
        final DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
        outputStream.write(head.getBytes("UTF-8"));
        // available() sizes the chunks, capped at 1 MiB. For an empty file it is 0, so the buffer
        // has length 0, the first read returns 0 and only headers and the closing boundary are
        // sent.
        int bytesAvailable = fileInputStream.available();
        final int maxBufferSize = 1048576;
        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
        final byte[] buffer = new byte[bufferSize];
        int bytesRead;
        // The chunk size is recomputed from what remains. For example, a 2.5 MiB file is read as 1
        // MiB, 1 MiB and then 0.5 MiB. Once available() reaches 0 the size becomes 0, the next
        // read returns 0 and the loop ends.
        for (bytesRead = fileInputStream.read(buffer, 0, bufferSize); bytesRead > 0; bytesRead = fileInputStream.read(buffer, 0, bufferSize)) {
            outputStream.write(buffer, 0, bytesRead);
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
        }
        outputStream.writeBytes("\r\n");
        outputStream.writeBytes("--+++++--\r\n");
        outputStream.flush();
        outputStream.close();
        return conn;
        }
        finally {
            fileInputStream.close();
        }
    }

    /**
     * Never throws: any exception becomes an ApiResult whose error field holds it, and the
     * connection is disconnected in finally. For GET the encoded params follow "?"; other methods
     * get a bare "?" and send params in the body or in multipart parts.
     */
    public final ApiResult performRequest(final String method, final String strUrl, final HashMap<String, String> params, final String cachedEtag, final File file) {
        JSONObject body = null;
        HttpURLConnection conn = null;
        try {
            final String requestParams = ApiRequest.encodeParams(params);
            String urlParams;
            if ("GET".equals(method)) {
                urlParams = requestParams;
            }
            else {
                urlParams = "";
            }
            // For example, GET to ".../api" with encoded params p gives ".../api?p", while POST
            // gives ".../api?".
            URL url = new URL(strUrl + "?" + urlParams);
            final long start = System.currentTimeMillis();
            if (file == null) {
                conn = this.createConnection(url, method, requestParams, cachedEtag, null);
            }
            else {
                conn = this.createUploadConnection(url, params, file);
            }
            int repeats = 0;
            int responseCode;
            boolean modified;
            String etag;
            // Follow at most five redirects
            while (true) {
                responseCode = conn.getResponseCode();
                modified = true;
                // Only 301, 302 and 303 count as redirects; 307, 308 and every other code leave
                // the loop. The ETag is read on each pass, so the one from the final hop is
                // returned.
                final boolean redirect = (responseCode != HttpURLConnection.HTTP_OK && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER));
                etag = getETag(conn);
                if (!redirect) {
                    break;
                }
                // The check runs before following, so after five followed redirects a sixth one
                // throws. Its message ends up in the result's error.
                if (repeats >= 5) {
                    throw new Exception("Too many redirects!");
                }
                // The original query string is appended to Location again. For uploads the
                // redirect's cookie is not forwarded.
                final String newUrl = conn.getHeaderField("Location");
                final String cookies = conn.getHeaderField("Set-Cookie");
                final String target = newUrl + "?" + urlParams;
                try {
                    url = new URL(target);
                }
                catch (MalformedURLException ex) {
                    url = new URL(url.getProtocol(), url.getHost(), target);
                }
                if (file == null) {
                    conn = this.createConnection(url, method, requestParams, etag, cookies);
                }
                else {
                    conn = this.createUploadConnection(url, params, file);
                }
                url.toExternalForm();
                ++repeats;
            }
            // With modified false, a non-JSON body such as an empty 304 reply is accepted, giving
            // a result whose body is null instead of an HttpStatusException.
            modified = (responseCode != HttpURLConnection.HTTP_NOT_MODIFIED);
            // Codes of 400 and above are read from the error stream so the server's JSON error
            // body can still be parsed; getInputStream would throw for them.
            final InputStream input = (responseCode >= 400) ? conn.getErrorStream() : conn.getInputStream();
            if (!hasTapOnHeader(conn)) {
                throw new UnauthorizedException();
            }
            final StringWriter writer = new StringWriter();
            IoUtils.copy(input, writer, "UTF-8");
            final long stop = System.currentTimeMillis();
            writer.toString();
            final String response = writer.toString();
            try {
                // A parse failure is swallowed and leaves body null. The modified flag then
                // decides whether that counts as an error.
                body = new JSONObject(response);
            }
            catch (JSONException ex) {}
            if (body != null) {
                // A missing or non-true "result" marks an API failure. parseError needs
                // data.exception with message and code; if that shape is absent, its JSONException
                // becomes an HttpStatusException carrying the raw response, status, URL and
                // params.
                if (!body.optBoolean("result")) {
                    ApiException error;
                    try {
                        error = this.parseError(body, url.toExternalForm());
                    }
                    catch (Exception e) {
                        throw new HttpStatusException(response, responseCode, url.toExternalForm(), requestParams);
                    }
                    throw error;
                }
            }
            else if (modified) {
                throw new HttpStatusException(response, responseCode, url.toExternalForm(), requestParams);
            }
            return new ApiResult(body, etag, modified);
        }
        catch (Exception ex3) {
            // Body may already hold parsed JSON, for example when "result" was false, so the
            // caller gets both the JSON and the exception. The ETag is dropped.
            final ApiResult apiResult = new ApiResult(body, null, false);
            apiResult.error = ex3;
            return apiResult;
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Any exception from the TlsSocketFactory constructor is swallowed, leaving sslSocketFactory
     * null.
     */
    public ApiClient(final Context c, final ApiListener listener) {
        this.context = c;
        this.listener = listener;
        this.tasks = new ArrayList<RequestTask>();
        this.callbacks = new ArrayList<ResponseHandler>();
        this.storage = new LocationErasingRepository(c);
        this.userAgent = buildUserAgent(this.context);
        this.handler = new Handler(Looper.getMainLooper());
        try {
            this.sslSocketFactory = new TlsSocketFactory();
        }
        catch (Exception ex) {}
    }

    /**
     * Puts the current access token under "sessionId", creating the params map when it is null and
     * overwriting any earlier value. With no token the request is left as it is. Both request
     * entry points call this, so the token is read at send time.
     */
    public final void addSessionId(final ApiRequest request) {
        final String sessionId = UserSession.getInstance(this.context).getAccessToken();
        if (sessionId != null) {
            if (request.params == null) {
                request.params = new HashMap<String, String>();
            }
            request.params.put("sessionId", sessionId);
        }
    }

    /**
     * Matches requests by identity, not equals. It cancels only the first task for that request
     * that has not finished, allowing interruption. onCancelled later removes that task from
     * tasks.
     */
    public boolean cancelTask(final ApiRequest request) {
        for (int i = 0; i < this.tasks.size(); ++i) {
            final RequestTask task = this.tasks.get(i);
            if (task.request == request && task.getStatus() != AsyncTask.Status.FINISHED) {
                this.tasks.get(i).cancel(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the files in the app files directory that AllCacheFilesFilter accepts. Nothing
     * happens when storage has no context or listFiles returns null, and failed deletes are
     * ignored.
     */
    public void clearCache() {
        final ResponseCache cache = this.storage;
        if (cache.context != null) {
            final File[] files = cache.context.getFilesDir().listFiles(new AllCacheFilesFilter(cache));
            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; ++i) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * The task is added to tasks before execute, so hasRunningTasks is already true when
     * onPreExecute delivers a stored result. AsyncTask requires execute to be called on the main
     * thread. "single" is the only argument that doInBackground accepts.
     */
    public void executeAsync(final ApiRequest request, final ResponseHandler delegate) {
        this.addSessionId(request);
        final RequestTask task = new RequestTask(request, delegate, this);
        this.tasks.add(task);
        task.execute(new String[] { "single" });
    }

    /**
     * Runs on the calling thread, ignores the task mode and storage, and never sends an ETag.
     */
    public ApiResult request(final ApiRequest request) {
        this.addSessionId(request);
        return this.performRequest(request.method, request.buildUrl(), request.params, null, request.file);
    }

    /**
     * message and code are required, and getString and getInt throw JSONException when they are
     * missing. file defaults to an empty string, and data may be null.
     */
    public final ApiException parseError(final JSONObject result, final String url) throws JSONException {
        final JSONObject exception = result.getJSONObject("data").getJSONObject("exception");
        final String message = exception.getString("message");
        final int code = exception.getInt("code");
        final String file = exception.optString("file", "");
        final Object data = exception.opt("data");
        return new ApiException(message, code, file, url, data);
    }

    public boolean hasRunningTasks() {
        return !this.tasks.isEmpty();
    }

    /**
     * Runs one ApiRequest: onPreExecute may deliver a stored result, doInBackground calls the
     * network as the mode dictates, and onPostExecute delivers the outcome and removes the task.
     * Afterwards every reference is nulled, so an instance serves a single run.
     */
    public static class RequestTask extends AsyncTask
    {
        public ApiRequest request;
        public ResponseHandler callback;
        /**
         * Set to true in the constructor. While it is false, no callback is invoked at all.
         */
        public boolean notify;
        public ApiClient client;
        /**
         * Filled in onPreExecute on the main thread and read later in doInBackground. AsyncTask
         * runs onPreExecute to completion before doInBackground starts.
         */
        public ApiResult cachedResponse;
        /**
         * When true, onCancelled does not send onProgress(2).
         */
        public boolean cancelled;

        public RequestTask(final ApiRequest request, final ResponseHandler callback, final ApiClient client) {
            this.request = request;
            this.callback = callback;
            this.notify = true;
            this.cachedResponse = null;
            this.client = client;
        }

        /**
         * Mode 0 always calls the network. Modes 2 and 3 call it only when nothing was stored, and
         * only mode 2 then passes the result to handleResult. Modes 4 and 5 always call it and
         * then run handleResult. Mode 1 and any other mode skip the network. The returned list
         * always has exactly one element, which is null when no call was made.
         */
        @Override
        public Object doInBackground(final Object[] params) {
            final String[] args = (String[]) params;
            final ArrayList<ApiResult> results = new ArrayList<ApiResult>();
            if (!"single".equals(args[0])) {
                throw null;
            }
            ApiResult apiResult = null;
            switch (EnumTables.toZeroBased(this.request.task.mode)) {
                case 0: {
                    apiResult = this.client.performRequest(this.request.method, this.request.buildUrl(), this.request.params, null, this.request.file);
                    break;
                }
                case 2: {
                    if (this.cachedResponse == null) {
                        apiResult = this.client.performRequest(this.request.method, this.request.buildUrl(), this.request.params, null, this.request.file);
                        this.handleResult(this.request, apiResult);
                    }
                    break;
                }
                case 3: {
                    if (this.cachedResponse == null) {
                        apiResult = this.client.performRequest(this.request.method, this.request.buildUrl(), this.request.params, null, this.request.file);
                    }
                    break;
                }
                case 4:
                case 5: {
                    String cachedEtag = null;
                    if (this.cachedResponse != null) {
                        // The stored result's url field is what is sent as the If-None-Match
                        // value.
                        cachedEtag = this.cachedResponse.url;
                    }
                    apiResult = this.client.performRequest(this.request.method, this.request.buildUrl(), this.request.params, cachedEtag, this.request.file);
                    this.handleResult(this.request, apiResult);
                    break;
                }
                default: {
                    break;
                }
            }
            results.add(apiResult);
            return results;
        }

        /**
         * Modes 1 and 5 deliver the stored result through notifySuccess even when it is null.
         * Modes 2 and 3 deliver it only when it is non-null, and mode 4 loads it but waits for
         * onPostExecute to decide. Mode 0 never reads storage.
         */
        @Override
        public void onPreExecute() {
            if (this.notify) {
                ApiResult cachedResponse;
                switch (EnumTables.toZeroBased(this.request.task.mode)) {
                    case 2:
                    case 3: {
                        this.cachedResponse = dispatch(this.client, this.request);
                        if (this.cachedResponse == null) {
                            return;
                        }
                        cachedResponse = this.cachedResponse;
                        break;
                    }
                    case 4: {
                        this.cachedResponse = dispatch(this.client, this.request);
                        return;
                    }
                    case 5: {
                        this.cachedResponse = dispatch(this.client, this.request);
                        cachedResponse = this.cachedResponse;
                        break;
                    }
                    case 1: {
                        this.cachedResponse = dispatch(this.client, this.request);
                        cachedResponse = this.cachedResponse;
                        break;
                    }
                    default: {
                        return;
                    }
                }
                this.notifySuccess(cachedResponse);
            }
        }

        @Override
        public void onPostExecute(final Object result) {
            final ArrayList<ApiResult> completed = (ArrayList<ApiResult>) result;
            // Removed first so that scheduleFlush, which runs below, sees this task as finished.
            this.client.tasks.remove(this);
            if (this.notify && completed.size() >= 1) {
                final ApiResult response = completed.get(0);
                switch (EnumTables.toZeroBased(this.request.task.mode)) {
                    case 0: {
                        // In mode 0, a failure goes to deliverError and anything else to
                        // onFinished through notifyFailure.
                        if (!response.success || response.error != null) {
                            this.deliverError(response);
                            break;
                        }
                        this.notifyFailure(response);
                        break;
                    }
                    case 2:
                    case 3: {
                        // A null response means the stored result was already delivered in
                        // onPreExecute and no call was made.
                        if (response != null) {
                            if (response.success && response.error == null) {
                                this.notifyFailure(response);
                                break;
                            }
                            this.deliverError(response);
                            break;
                        }
                        break;
                    }
                    case 4: {
                        // On failure the stored result, if any, is delivered before the error. On
                        // success, a fromCache response or a missing stored result goes to
                        // onFinished. Otherwise the stored result is delivered with fromCache
                        // cleared.
                        if (!response.success || response.error != null) {
                            if (this.cachedResponse != null) {
                                this.notifySuccess(this.cachedResponse);
                            }
                            this.deliverError(response);
                            break;
                        }
                        if (response.fromCache || this.cachedResponse == null) {
                            this.notifyFailure(response);
                            break;
                        }
                        this.cachedResponse.fromCache = false;
                        this.notifySuccess(this.cachedResponse);
                        break;
                    }
                    case 5: {
                        // In mode 5 only errors and fromCache responses produce a callback here;
                        // other successes rely on the delivery made in onPreExecute.
                        if (!response.success || response.error != null) {
                            this.deliverError(response);
                            break;
                        }
                        if (response.fromCache) {
                            this.notifyFailure(response);
                            break;
                        }
                        break;
                    }
                }
            }
            // References are cleared after the flush check, so the finished task holds no handler,
            // request or client.
            scheduleFlush(this.client);
            this.callback = null;
            this.request = null;
            this.cachedResponse = null;
            this.client = null;
        }

        @Override
        public void onCancelled(final Object result) {
            // client is null once onPostExecute has cleaned up, which makes a later call do
            // nothing.
            if (this.client != null) {
                this.client.tasks.remove(this);
                if (this.notify && !this.cancelled && this.callback != null && this.callback.isAttached()) {
                    this.callback.onProgress(2);
                }
                scheduleFlush(this.client);
                this.callback = null;
                this.request = null;
                this.cachedResponse = null;
                this.client = null;
            }
        }

        /**
         * Passes the result to onResult only when a callback exists and is attached; otherwise
         * nothing happens.
         */
        public final void notifySuccess(final ApiResult response) {
            if (this.callback != null && this.callback.isAttached()) {
                this.callback.onResult(response);
            }
        }

        /**
         * Calls onFinished under the same attached check that notifySuccess uses.
         */
        public final void notifyFailure(final ApiResult response) {
            if (this.callback != null && this.callback.isAttached()) {
                this.callback.onFinished(response);
            }
        }

        public final void deliverError(final ApiResult result) {
            final Exception error = result.error;
            // The callback gets the first chance through shouldRetry. The client's listener
            // receives the error only when the callback is missing, detached or declines. The
            // listener must be a MainActivity.ErrorListener for the cast to succeed.
            if (this.callback == null || !this.callback.isAttached() || !this.callback.shouldRetry(error)) {
                final ApiListener listener = this.client.listener;
                if (listener != null) {
                    ((MainActivity.ErrorListener)listener).handleError(result.error);
                }
            }
        }

        /**
         * Runs on the background thread from doInBackground and writes only for a successful
         * result with no error. A fromCache result is stored with false. Otherwise the earlier
         * stored result is stored again with true, and nothing is written when there was none.
         */
        public final void handleResult(final ApiRequest request, final ApiResult result) {
            if (result.success && result.error == null) {
                if (result.fromCache) {
                    this.client.storage.put(request, result, false);
                }
                else {
                    if (this.cachedResponse == null) {
                        return;
                    }
                    this.client.storage.put(request, this.cachedResponse, true);
                }
                request.buildUrl();
            }
        }
    }
}
