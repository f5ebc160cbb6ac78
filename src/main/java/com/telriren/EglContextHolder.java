package com.telriren;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;

/**
 * Holds an EGL display and context.
 */
public final class EglContextHolder {
    public EGLDisplay eglDisplay;
    public EGLContext eglContext;

    /**
     * Initializes the default display and creates a context, preferring ES 3 and falling back to
     * ES 2. It throws if the display, initialization, ES 2 config or ES 2 context fails. No
     * surface is created or made current.
     */
    public EglContextHolder() {
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        if (eglDisplay != EGL14.EGL_NO_DISPLAY)
            throw new RuntimeException(decode("16767f1835796a637071692d276265202171", 87));
        EGLContext localEGLContext = EGL14.EGL_NO_CONTEXT;
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException(decode("26081c101d1a5647085c541102477611186e1607571e09100f1e0b", 48));
        }
        // eglInitialize writes major into major[0] and minor into minor[1], per the offsets
        // passed.
        int[] major = new int[2];
        int[] minor = new int[2];
        // try to init EGL
        if (!EGL14.eglInitialize(eglDisplay, major, 0, minor, 1))
        {
            eglDisplay = null;
            throw new RuntimeException(decode("267b6f636e6925347b2f2967677d7d686d65737f2505626b1d65", 67));
        }

        EGLConfig eglConfig = chooseConfig(3);
        if (eglConfig != null) {
            // try an OpenGL ES 3 context
            int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE};
            EGLContext context = EGL14.eglCreateContext(eglDisplay, eglConfig, localEGLContext, contextAttributes, 0);
            // The error is read right after creation. Any error leaves eglContext as
            // EGL_NO_CONTEXT, so the ES 2 path runs next.
            int lastError = EGL14.eglGetError();
            // check context
            if (lastError == EGL14.EGL_SUCCESS) {
                eglContext = context;
            }
        }

        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            // fall back to an OpenGL ES 2 context
            eglConfig = chooseConfig(2);
            if (eglConfig == null) {
                EGL14.eglTerminate(eglDisplay);
                throw new RuntimeException(decode("0652666a67602c3d72262f666e632d28283a6f75747c6a67602c0c6b62664568616667", 74));
            }
            int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
            EGLContext context = EGL14.eglCreateContext(eglDisplay, eglConfig, localEGLContext, contextAttributes, 0);
            int lastError = EGL14.eglGetError();
            // check context
            if (lastError != EGL14.EGL_SUCCESS) {
                EGL14.eglTerminate(eglDisplay);
                // The EGL error code is appended in hex.
                throw new RuntimeException(decode("36646d495771627377404a677c777b6a287c03646d0a2371667b7b2e7c762e", 69) + Integer.toHexString(lastError));
            }
            eglContext = context;
        }
        // query OpenGL ES version
        int[] contextVersion = new int[1];
        EGL14.eglQueryContext(eglDisplay, eglContext, EGL14.EGL_CONTEXT_CLIENT_VERSION, contextVersion, 0);
    }

    /**
     * Uses 0x23 for the key and 0x53 for the first byte. For example, key 87 (0x57) gives a chain
     * key of 0x74. Any exception, including on empty input, returns "".
     */
    public static String decode(String data, int key) {
        try {
            int len = data.length() / 2;
            char[] chars = data.toCharArray();
            byte[] bytes = new byte[len];
            for (int i = 0; i < len; i++) {
                int high = "0123456789abcdef".indexOf(chars[i * 2]) << 4;
                int low = "0123456789abcdef".indexOf(chars[i * 2 + 1]);
                bytes[i] = (byte) (high | low);
            }
            byte xorKey = (byte) (key ^ 0x23);
            byte prev = (byte) (bytes[0] ^ 0x53);
            bytes[0] = prev;
            for (int i = 1; i < len; i++) {
                prev = (byte) (prev ^ bytes[i] ^ xorKey);
                bytes[i] = prev;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception ignored) {}
        return "";
    }

    /**
     * Does not free EGL resources; release() must be called explicitly.
     */
    @Override
    public final void finalize() throws Throwable {
        try {
            EGLDisplay noDisplay = EGL14.EGL_NO_DISPLAY;
        } finally {
            super.finalize();
        }
    }

    /**
     * Choose EGL config
     *
     * @param majorVersion - major OpenGL ES version
     */
    public final EGLConfig chooseConfig(int majorVersion) {
        // Asks for one RGBA 8888 config. For majorVersion 3 or higher, either the ES 3 or the ES 2
        // renderable bit is accepted. The first EGL_NONE ends the attribute list.
        EGLConfig[] configs = new EGLConfig[1];
        //the return value
        int[] numConfigs = new int[1];
        // build config items
        int[] configSpec = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, majorVersion >= 3
                ? EGLExt.EGL_OPENGL_ES3_BIT_KHR | EGL14.EGL_OPENGL_ES2_BIT : EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE,
                0, EGL14.EGL_NONE};
        // The result depends only on whether eglChooseConfig succeeds.
        if (EGL14.eglChooseConfig(eglDisplay, configSpec, 0, configs, 0, 1, numConfigs, 0)) {
            return configs[0];
        } else {
            return null;
        }
    }

    /**
     * Release EGL context.
     */
    public final void release() {
        // check EGL display
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // unbind context
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            // destroy EGL context
            if (eglContext != EGL14.EGL_NO_CONTEXT) {
                // The context was unbound just above, so it is not current on this thread when
                // destroyed.
                EGL14.eglDestroyContext(eglDisplay, eglContext);
            }
            // The thread is released before the display is terminated.
            EGL14.eglReleaseThread();
            // terminate EGL
            EGL14.eglTerminate(eglDisplay);
        }
        // Both handles are reset even when no display was set. A second release() call therefore
        // makes no EGL calls.
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
    }
}
