/*
 * Holds per-request options: a mode number, a timestamp, and cached and silent flags. Defaults are
 * mode 1, timestamp -1 and both flags false, and the copy constructor falls back to those defaults
 * when given null.
 */
package app.net;

public class Settings {
    public int mode;

    public long timestamp;

    public boolean cached;

    public boolean silent;

    public Settings() {
        mode = 1;
        timestamp = -1;
        cached = false;
        silent = false;
    }

    public Settings(int mode, long timestamp, boolean cached, boolean silent) {
        this.mode = mode;
        this.timestamp = timestamp;
        this.cached = cached;
        this.silent = silent;
    }

    public Settings(Settings options) {
        if (options == null) {
            options = new Settings();
        }
        this.mode = options.mode;
        this.timestamp = options.timestamp;
        this.cached = options.cached;
        this.silent = options.silent;
    }
}
