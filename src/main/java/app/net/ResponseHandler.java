/*
 * Callbacks a network request uses: an attachment check, a retry decision, progress updates and
 * result and finish notifications.
 */
package app.net;

public interface ResponseHandler {
    boolean isAttached();
    boolean shouldRetry(Exception aError);
    void onProgress(int progress);
    void onResult(ApiResult result);
    void onFinished(ApiResult result);
}
