/*
 * Plays a device EGL10 with one display and one config, keeping two pieces of shared state:
 * whether that display is initialized, and the last error code. A caller gets the display through
 * eglGetDisplay(EGL_DEFAULT_DISPLAY) and must call eglInitialize on it before config queries and
 * eglQueryString succeed, because those go through onDisplay. Each failing call records its code
 * with fail(), and eglGetError hands that code out once and resets it. Calls that create surfaces
 * or contexts return the EGL_NO_ sentinels with EGL_BAD_ALLOC, and the calls that act on a surface
 * or a context fail with EGL_BAD_SURFACE or EGL_BAD_CONTEXT.
 */
package com.google.android.gles_jni;

import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * The host's stand-in for the device's EGL, which is native (libEGL) and which Robolectric has not: answers as a
 * device whose default display has one config, 32-bit RGBA, pbuffers and windows up to 4096x4096; it makes no
 * surfaces or contexts (there is no GPU here), so those calls fail with EGL_BAD_ALLOC as on a device out of them.
 * It takes the place of android-all's class of this name: EGLContext.getEGL() is a javax class, which Robolectric
 * never loads into its sandbox, so no Robolectric shadow reaches the EGLImpl it makes; the test classes come first
 * on the class path, so this one is made instead.
 */
public class EGLImpl implements EGL10 {
    /** The one config's attributes, as eglGetConfigAttrib reads them. */
    static final Map<Integer, Integer> CONFIG = Map.of(EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8,
            EGL_DEPTH_SIZE, 16, EGL_SURFACE_TYPE, EGL_PBUFFER_BIT | EGL_WINDOW_BIT, EGL_MAX_PBUFFER_WIDTH, 4096,
            EGL_MAX_PBUFFER_HEIGHT, 4096, EGL_MAX_PBUFFER_PIXELS, 4096 * 4096, EGL_CONFIG_ID, 1);
    /**
     * Shared handles with id 1; the display is matched with equals, while THE_CONFIG is matched by
     * reference in eglGetConfigAttrib.
     */
    static final EGLDisplay DISPLAY = new EGLDisplayImpl(1);
    static final EGLConfig THE_CONFIG = new EGLConfigImpl(1);

    /**
     * Per instance, read and reset by eglGetError; the synchronized methods guard it and
     * initialized.
     */
    private int error = EGL_SUCCESS;
    private boolean initialized;

    /**
     * Answers zero for any display.
     */
    public static int getInitCount(EGLDisplay display) {
        return 0;
    }

    /**
     * Records the code and returns false, so a failing path can return fail(...) directly.
     */
    private boolean fail(int code) {
        error = code;
        return false;
    }

    /**
     * A foreign display gives EGL_BAD_DISPLAY before the initialized check; the right display
     * before eglInitialize gives EGL_NOT_INITIALIZED.
     */
    private boolean onDisplay(EGLDisplay display) {
        if (!DISPLAY.equals(display)) {
            return fail(EGL_BAD_DISPLAY);
        }
        return initialized || fail(EGL_NOT_INITIALIZED);
    }

    @Override
    public synchronized EGLDisplay eglGetDisplay(Object displayId) {
        // The id is compared by reference with EGL_DEFAULT_DISPLAY; any other id gets
        // EGL_NO_DISPLAY, with no error set.
        return displayId == EGL_DEFAULT_DISPLAY ? DISPLAY : EGL_NO_DISPLAY;
    }

    @Override
    public synchronized boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (!DISPLAY.equals(display)) {
            return fail(EGL_BAD_DISPLAY);
        }
        // Set before the version is written; a null or one-element array still initializes, it
        // just gets no version.
        initialized = true;
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    @Override
    public synchronized boolean eglTerminate(EGLDisplay display) {
        if (!DISPLAY.equals(display)) {
            return fail(EGL_BAD_DISPLAY);
        }
        // After this, config queries fail with EGL_NOT_INITIALIZED until eglInitialize runs again.
        initialized = false;
        return true;
    }

    @Override
    public synchronized boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        if (!onDisplay(display)) {
            return false;
        }
        // A null array asks for the count only, which is 1; otherwise at most configSize entries
        // are written, so a configSize of 0 reports 0 and writes nothing. numConfig must have a
        // first element.
        int n = configs == null ? 1 : Math.min(1, configSize);
        if (configs != null && n > 0) {
            configs[0] = THE_CONFIG;
        }
        numConfig[0] = n;
        return true;
    }

    @Override
    public synchronized boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        if (!onDisplay(display)) {
            return false;
        }
        boolean fits = true;
        // Walks attribute/value pairs up to EGL_NONE or the array's end; an unpaired last element
        // is not read.
        for (int i = 0; attribList != null && i + 1 < attribList.length && attribList[i] != EGL_NONE; i += 2) {
            Integer has = CONFIG.get(attribList[i]);
            // EGL_SURFACE_TYPE must hold every requested bit: asking EGL_PBUFFER_BIT fits, a bit
            // beyond pbuffer and window does not. Other attributes are minimums: depth 24 fails
            // against 16, depth 8 fits. Attributes the config lacks are ignored.
            fits &= attribList[i] == EGL_SURFACE_TYPE ? has != null && (has & attribList[i + 1]) == attribList[i + 1]
                    : has == null || has >= attribList[i + 1];
        }
        // A request that does not fit still returns true, with numConfig set to 0.
        int n = fits ? (configs == null ? 1 : Math.min(1, configSize)) : 0;
        if (configs != null && n > 0) {
            configs[0] = THE_CONFIG;
        }
        numConfig[0] = n;
        return true;
    }

    @Override
    public synchronized boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        if (!onDisplay(display)) {
            return false;
        }
        // The config must be this very object; an equal-looking config of another instance gives
        // EGL_BAD_CONFIG.
        if (config != THE_CONFIG) {
            return fail(EGL_BAD_CONFIG);
        }
        Integer v = CONFIG.get(attribute);
        if (v == null) {
            return fail(EGL_BAD_ATTRIBUTE);
        }
        value[0] = v;
        return true;
    }

    @Override
    public synchronized int eglGetError() {
        // The error is reported once; the next call answers EGL_SUCCESS unless another failure
        // came in between.
        int e = error;
        error = EGL_SUCCESS;
        return e;
    }

    @Override
    public synchronized String eglQueryString(EGLDisplay display, int name) {
        if (!onDisplay(display)) {
            return null;
        }
        // Any other name gives null without setting an error.
        return name == EGL_VENDOR ? "Host" : name == EGL_VERSION ? "1.4" : name == EGL_EXTENSIONS ? "" : null;
    }

    @Override
    public synchronized EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
        // fail()'s false result is dropped; the code stays for eglGetError.
        fail(EGL_BAD_ALLOC);
        return EGL_NO_CONTEXT;
    }

    @Override
    public synchronized EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        fail(EGL_BAD_ALLOC);
        return EGL_NO_SURFACE;
    }

    @Override
    public synchronized EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
        fail(EGL_BAD_ALLOC);
        return EGL_NO_SURFACE;
    }

    @Override
    public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
        fail(EGL_BAD_ALLOC);
        return EGL_NO_SURFACE;
    }

    @Override
    public synchronized boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return fail(EGL_BAD_CONTEXT);
    }

    @Override
    public synchronized boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return fail(EGL_BAD_SURFACE);
    }

    @Override
    public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        // Releasing with EGL_NO_CONTEXT succeeds; any other context fails, since none can be made
        // here.
        return context == EGL_NO_CONTEXT || fail(EGL_BAD_CONTEXT);
    }

    @Override
    public synchronized boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return fail(EGL_BAD_CONTEXT);
    }

    @Override
    public synchronized boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return fail(EGL_BAD_SURFACE);
    }

    @Override
    public synchronized boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return fail(EGL_BAD_SURFACE);
    }

    @Override
    public synchronized boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return fail(EGL_BAD_SURFACE);
    }

    @Override
    public synchronized EGLContext eglGetCurrentContext() {
        return EGL_NO_CONTEXT;
    }

    @Override
    public synchronized EGLDisplay eglGetCurrentDisplay() {
        return EGL_NO_DISPLAY;
    }

    @Override
    public synchronized EGLSurface eglGetCurrentSurface(int readdraw) {
        return EGL_NO_SURFACE;
    }

    /**
     * These three touch no state, so they are not synchronized.
     */
    @Override
    public boolean eglReleaseThread() {
        return true;
    }

    @Override
    public boolean eglWaitGL() {
        return true;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
