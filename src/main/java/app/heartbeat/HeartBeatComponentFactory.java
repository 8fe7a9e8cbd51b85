/*
 * Provides a single shared factory that builds a HeartBeatInfoImpl from a component container. The
 * container must be a t_2, or the cast throws ClassCastException. The values it returns for
 * Context.class and ComponentDependency.class are passed to the constructor.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import u4.t_2;

public final class HeartBeatComponentFactory implements ComponentFactory {
    public static final HeartBeatComponentFactory INSTANCE = new HeartBeatComponentFactory();

    @Override
    public final Object create(ComponentContainer container) {
        t_2 restricted = (t_2) container;
        return new HeartBeatInfoImpl(restricted.a(Context.class), restricted.c(ComponentDependency.class));
    }
}
