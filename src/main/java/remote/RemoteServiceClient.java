/*
 * Implements GiftCardWindow by turning each call into a task queued on the connection's executor.
 * Reads create a LoadingDrawable and hand it to a request task, then take the reply from it with a
 * limit that differs per call; when the unwrapped reply is null they substitute a default. Writes
 * queue an UpdateTask or EntryTask and return at once, while sendEvent goes straight to the
 * connection. The integer passed to IndexedRequestTask chooses which string is requested, and
 * UpdateTask gets 0 for clearKey and 1 for removeKey.
 */
package remote;

import android.os.Bundle;

import contract.GiftCardWindow;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import dispatch.ClientConnection;
import dispatch.EntryTask;
import dispatch.IndexedRequestTask;
import dispatch.IntRequestTask;
import dispatch.LoadingDrawable;
import dispatch.UpdateTask;
import dispatch.ValuesRequestTask;

public final class RemoteServiceClient implements GiftCardWindow {
    public final ClientConnection connection;

    public RemoteServiceClient(ClientConnection connection) {
        this.connection = connection;
    }

    // Keeps only the Double, Long and String values of the bundle
    private static Map<String, Object> emptyMap(
            Bundle b) {
        // A null or empty bundle yields the immutable Collections.emptyMap, so callers must not
        // add to the result. Otherwise a new HashMap sized to the bundle is returned.
        if (b == null || b.size() == 0) {
            return Collections.emptyMap();
        }

        Map<String, Object> results = new HashMap<>(b.size());
        for (final String string : b.keySet()) {
            final Object value = b.get(string);

            // Null values and other types, including Integer or nested Bundle, are dropped; e.g.
            // {a=1.5, b=2 as int, c="x"} gives {a=1.5, c="x"}.
            if (!(value instanceof Double ||
                    value instanceof Long ||
                    value instanceof String)) {
                continue;
            }

            results.put(string, value);
        }

        return results;
    }

    @Override
    public final String getServerName() {
        final LoadingDrawable lo = new LoadingDrawable();
        connection.executor.execute(new IndexedRequestTask(connection, lo, 4));
        return lo.awaitString(500);
    }

    @Override
    public final String getAccountName() {
        final LoadingDrawable lo = new LoadingDrawable();
        connection.executor.execute(new IndexedRequestTask(connection, lo, 0));
        return lo.awaitString(500);
    }

    @Override
    public final String getUserName() {
        final LoadingDrawable lo = new LoadingDrawable();
        connection.executor.execute(new IndexedRequestTask(connection, lo, 3));
        return lo.awaitString(500);
    }

    @Override
    public final String getDeviceId() {
        final LoadingDrawable lo = new LoadingDrawable();
        connection.executor.execute(new IndexedRequestTask(connection, lo, 1));
        // The device id gets a limit of 50L, while the other string reads use 500.
        return lo.awaitString(50L);
    }

    @Override
    public final void storeBundle(Bundle n) {
        connection.executor.execute(new UpdateTask(connection, n));
    }

    @Override
    public final void sendEvent(String key, String variant, Bundle params) {
        connection.sendEvent(key, variant, params);
    }

    @Override
    public final void clearKey(String key) {
        connection.executor.execute(new UpdateTask(connection, key, 0));
    }

    @Override
    public final void removeKey(String key) {
        connection.executor.execute(new UpdateTask(connection, key, 1));
    }

    @Override
    public final long getSessionId() {
        final LoadingDrawable lo = new LoadingDrawable();
        connection.executor.execute(new IndexedRequestTask(connection, lo, 2));
        final Long result = LoadingDrawable.unwrap(lo.awaitBundle(500L), Long.class);

        // Without a reply, a fresh Random seeded from nanoTime XOR currentTimeMillis supplies a
        // long. The connection's sequence field is pre-incremented and added to it, so each
        // fallback also advances that field. The sum wraps on long overflow.
        return null != result ? result :
                (
                        new Random(System.nanoTime() ^
                                System.currentTimeMillis()
                        ).nextLong() + ++connection.sequence);
    }

    @Override
    public final int getIntValue(String key) {
        final LoadingDrawable lo = new LoadingDrawable();
        connection.executor.execute(new IntRequestTask(connection, key, lo));

        final Integer result = LoadingDrawable.unwrap(
                lo.awaitBundle(10000L),
                Integer.class
        );

        // This read uses the longest limit, 10000L. A missing Integer reply returns 25.
        return null != result ? result : 26 - 1;
    }

    @Override
    public final Map<String, Object> fetchValues(
            String entry, String key,
            boolean requiredParam
    ) {
        final LoadingDrawable c = new LoadingDrawable();
        connection.executor.execute(new ValuesRequestTask(connection, entry, key, requiredParam, c));
        return emptyMap(c.awaitBundle(5000L));
    }

    @Override
    public final void storeEntry(String entry, String key, Bundle value) {
        connection.executor.execute(new EntryTask(connection, entry, key, value));
    }

    @Override
    public final List<Bundle> fetchBundles(
            String entry, String key) {
        final LoadingDrawable c = new LoadingDrawable();
        connection.executor.execute(new EntryTask(connection, entry, key, c));

        final List<Bundle> result =
                LoadingDrawable.unwrap(c.awaitBundle(5000L), List.class);

        // unwrap is asked for a raw List, so element types are not checked here. A null reply
        // becomes an immutable empty list.
        return null != result ? result : Collections.emptyList();
    }
}
