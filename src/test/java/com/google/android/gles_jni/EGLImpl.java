/*
 * Implements EGL10 in plain Java with one default display, one config, numbered handles and a
 * per-thread current binding, and it produces no pixels. eglGetDisplay returns the shared display
 * only for EGL_DEFAULT_DISPLAY, eglInitialize accepts only that display, and the config queries
 * report 8-bit RGBA with the ES 2 renderable bit. eglMakeCurrent stores its four arguments for the
 * calling thread, the getters read them back, and eglReleaseThread resets them to the empty
 * defaults. Context and surface queries and buffer copies return false; eglGetError reports
 * success.
 */
package com.google.android.gles_jni;

import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the phone's EGL (EGLContext.getEGL(), whose calls Android's EGLImpl hands to the native EGL) as a
 * plain renderer. Robolectric has no native EGL and never instruments javax.*, so EGLContext builds this class
 * outside Robolectric and no shadow reaches it: on the test class path it comes before android-all's. The default
 * display has one RGBA 8888 config for OpenGL ES 2; contexts and window or pbuffer surfaces are handles counted out;
 * what a thread makes current it reads back; a swap shows what GLES20 (a no-op in Robolectric) drew: nothing.
 */
public class EGLImpl implements EGL10 {
    /**
     * Static, so it is shared by every instance. The counter is incremented before use, so the
     * first handle is 2, distinct from the display's and config's 1.
     */
    private static final AtomicLong handles = new AtomicLong(1);
    /**
     * eglInitialize compares by identity against this one instance.
     */
    private static final EGLDisplay display = new EGLDisplayImpl(1);
    /**
     * Slots are display, draw surface, read surface and context, the indexes the getters use. A
     * thread that has made nothing current reads the EGL_NO_* defaults.
     */
    private final ThreadLocal<Object[]> current = ThreadLocal.withInitial(() -> new Object[]{EGL_NO_DISPLAY, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT});

    @Override public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        // The check is by identity, so any other native display object yields EGL_NO_DISPLAY.
        return nativeDisplay == EGL_DEFAULT_DISPLAY ? display : EGL_NO_DISPLAY;
    }

    @Override public boolean eglInitialize(EGLDisplay display, int[] version) {
        if (version != null) {
            version[0] = 1;
            version[1] = 4;
        }
        // The version array is filled with 1.4, matching eglQueryString, even when the display is
        // not the shared one and false is returned.
        return display == EGLImpl.display;
    }

    @Override public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) {
        // The requested attributes are ignored; every request gets the same single config.
        return eglGetConfigs(display, configs, size, count);
    }

    @Override public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        // Only slot 0 is filled, and only when the array has room. The count is 1 even when
        // configs is null, the form used to ask how many configs exist.
        if (configs != null && size > 0) configs[0] = new EGLConfigImpl(1);
        count[0] = 1;
        return true;
    }

    @Override public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        boolean colour = attribute == EGL_RED_SIZE || attribute == EGL_GREEN_SIZE || attribute == EGL_BLUE_SIZE || attribute == EGL_ALPHA_SIZE;
        // For example, EGL_RED_SIZE gives 8, EGL_RENDERABLE_TYPE gives 4, and any other attribute,
        // such as EGL_DEPTH_SIZE, gives 0.
        value[0] = colour ? 8 : attribute == EGL_RENDERABLE_TYPE ? 4 : 0; // 4: EGL_OPENGL_ES2_BIT
        return true;
    }

    @Override public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes) {
        // The share context and attributes are ignored, and the atomic counter keeps handles
        // unique across threads.
        return new EGLContextImpl(handles.incrementAndGet());
    }

    @Override public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) {
        return new EGLSurfaceImpl(handles.incrementAndGet());
    }

    @Override public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) {
        return new EGLSurfaceImpl(handles.incrementAndGet());
    }

    @Override public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attributes) {
        // Pixmap surfaces are refused.
        return EGL_NO_SURFACE;
    }

    @Override public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        // Nothing is checked, so any combination, including the EGL_NO_* values, becomes this
        // thread's binding.
        current.set(new Object[]{display, draw, read, context});
        return true;
    }

    @Override public EGLDisplay eglGetCurrentDisplay() {
        return (EGLDisplay) current.get()[0];
    }

    @Override public EGLSurface eglGetCurrentSurface(int which) {
        // EGL_READ reads slot 2; any other value, EGL_DRAW included, reads slot 1.
        return (EGLSurface) current.get()[which == EGL_READ ? 2 : 1];
    }

    @Override public EGLContext eglGetCurrentContext() {
        return (EGLContext) current.get()[3];
    }

    @Override public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        // The value array is left untouched.
        return false;
    }

    @Override public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return false;
    }

    @Override public String eglQueryString(EGLDisplay display, int name) {
        // Any other name gives an empty string.
        return name == EGL_VERSION ? "1.4" : "";
    }

    /**
     * Reports success with nothing to present.
     */
    @Override public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
        return false;
    }

    @Override public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    @Override public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    @Override public boolean eglReleaseThread() {
        // Removing the slot makes the thread's next read rebuild the EGL_NO_* defaults.
        current.remove();
        return true;
    }

    @Override public boolean eglWaitGL() {
        return true;
    }

    @Override public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }

    @Override public int eglGetError() {
        return EGL_SUCCESS;
    }
}
