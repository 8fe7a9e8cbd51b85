package app.heartbeat;

import android.content.Context;

import u4.t_2;

public final class HeartBeatComponentFactory implements u4.f_2 {
    public static final HeartBeatComponentFactory INSTANCE = new HeartBeatComponentFactory();

    @Override
    public final Object a(u4.d_2 container) {
        // The container must be a t_2, or the cast throws ClassCastException.
        t_2 restricted = (t_2) container;
        return new HeartBeatInfoImpl(restricted.a(Context.class), restricted.c(ComponentDependency.class));
    }
}
