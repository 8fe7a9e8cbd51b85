/*
 * Reports which heartbeats are due by asking a lazily built HeartBeatStorage about two tags at the
 * same moment: the caller's tag and the shared "fire-global" tag. The storage is created from the
 * Context on the first get(). The two yes/no answers are combined into one code from 1 to 4.
 */
package app.heartbeat;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

public class HeartBeatInfoImpl implements HeartBeatController {
    public static final int CODE_NONE = 0;
    /**
     * Holds the Lazy built in the constructor, so the storage is built on the first get() and
     * reused after that.
     */
    public Provider<HeartBeatStorage> controllerProvider;

    public HeartBeatInfoImpl(Context context, Set<ComponentDependency> set) {
        Lazy lazyStorage = new Lazy<>(new u4.e_2(context));
        new ThreadPoolExecutor(CODE_NONE, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue(), HeartBeatThreadFactory.INSTANCE);
        this.controllerProvider = lazyStorage;
    }

    /**
     * Returns 4 when both the given tag and the global heartbeat are due, 3 for global only,
     * 2 for the tag only and 1 otherwise.
     */
    @Override
    public int getHeartBeatCode(String str) {
        boolean isHeartBeatAllowed;
        // One timestamp is used for both checks, so the tag and the global heartbeat are judged at
        // the same instant.
        long currentTimeMillis = System.currentTimeMillis();
        boolean isHeartBeatAllowed2 = this.controllerProvider.get().isHeartBeatAllowed(str, currentTimeMillis);
        HeartBeatStorage storage = this.controllerProvider.get();
        synchronized (storage) {
            isHeartBeatAllowed = storage.isHeartBeatAllowed("fire-global", currentTimeMillis);
        }
        // Example: the tag is due and the global heartbeat is not, which gives 2; if neither is
        // due, the result is 1.
        if (isHeartBeatAllowed2 && isHeartBeatAllowed) {
            return 4;
        }
        if (isHeartBeatAllowed) {
            return 3;
        }
        return isHeartBeatAllowed2 ? 2 : 1;
    }
}
