package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * The host's stand-in for android-all's class of this name, beside EGLImpl here: EGL10's constants (EGL_NO_CONTEXT)
 * are contexts of this class, and android-all's makes a GLImpl for each, whose class set-up is native (libGLES). The
 * host has no GL: a context here holds its handle only, and getGL() answers null.
 */
public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && getClass() == o.getClass() && mEGLContext == ((EGLContextImpl) o).mEGLContext);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
