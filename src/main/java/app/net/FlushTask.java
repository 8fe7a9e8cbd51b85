/*
 * Runs on the main thread once no request is in flight. It calls onFinished(null) on every
 * attached waiting callback and then empties the list, re-checking both conditions first.
 */
package app.net;

public class FlushTask implements Runnable {
    public final ApiClient owner;

    public FlushTask(final ApiClient client) {
        this.owner = client;
    }

    @Override
    public void run() {
        final ApiClient client = this.owner;
        if (!client.hasRunningTasks() && !client.callbacks.isEmpty()) {
            for (int i = 0; i < client.callbacks.size(); ++i) {
                if (client.callbacks.get(i).isAttached()) {
                    client.callbacks.get(i).onFinished(null);
                }
            }
            client.callbacks.clear();
        }
    }
}
