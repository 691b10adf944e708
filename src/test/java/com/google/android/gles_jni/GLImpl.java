package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the GL of an EGL context (EGLContextImpl makes one for each context, EGL10's EGL_NO_CONTEXT too):
 * Android's binds its calls to the native GL when the class loads, which Robolectric's host has not. Like
 * EGLImpl beside it, it comes before android-all's on the test class path. The app draws through GLES20 alone.
 */
public class GLImpl implements GL {
}
