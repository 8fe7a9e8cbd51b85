package app.net;

/**
 * Receives the errors of failed requests that no attached callback retries.
 */
public interface ApiListener {
    void handleError(Exception e);
}
