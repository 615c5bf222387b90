package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * EGL display, OpenGL ES 2.0 context and window surface drawing into a SurfaceTexture. The
 * surface has 8-bit RGBA so that what is drawn keeps its transparency.
 */
public class EglCore {

    public final EGL10 egl;
    public final EGLDisplay display;
    final EGLContext context;
    public final EGLSurface surface;

    /**
     * Creates everything on the calling thread without making it current; GlUtils.createEglCore
     * does that. Each failure throws with the EGL error code.
     */
    public EglCore(SurfaceTexture surfaceTexture) {
        egl = (EGL10) EGLContext.getEGL();

        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY) throw failure("eglGetDisplay");
        if (!egl.eglInitialize(display, new int[2])) throw failure("eglInitialize");

        int[] configAttributes = {
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        if (!egl.eglChooseConfig(display, configAttributes, configs, 1, configCount) || configCount[0] == 0) {
            throw failure("eglChooseConfig");
        }

        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, contextAttributes);
        if (context == EGL10.EGL_NO_CONTEXT) throw failure("eglCreateContext");

        surface = egl.eglCreateWindowSurface(display, configs[0], surfaceTexture, null);
        if (surface == EGL10.EGL_NO_SURFACE) throw failure("eglCreateWindowSurface");
    }

    /**
     * Detaches the context from the calling thread, then destroys the surface and the context,
     * which frees every GL object made in it. Android counts eglInitialize calls per display, so
     * eglTerminate leaves the display working for the rest of the app.
     */
    public void release() {
        GlUtils.releaseCurrent(this);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }

    RuntimeException failure(String call) {
        return new RuntimeException(call + " failed: EGL error 0x" + Integer.toHexString(egl.eglGetError()));
    }
}
