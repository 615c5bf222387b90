package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import javax.microedition.khronos.egl.EGL10;

/**
 * EGL and shader helpers for the render threads. Failures throw RuntimeException, which the
 * render thread logs before it frees its objects.
 */
public class GlUtils {

    /**
     * The returned core is already current on the calling thread, so GL objects can be created
     * right away, before the first makeCurrent.
     */
    public static EglCore createEglCore(SurfaceTexture surfaceTexture) {
        EglCore eglCore = new EglCore(surfaceTexture);
        makeCurrent(eglCore);
        return eglCore;
    }

    /**
     * Compiles both shaders and links them. The shader objects are deleted once linked, so
     * deleting the program frees them too.
     */
    public static int createProgram(String vsSource, String fsSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vsSource);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fsSource);

        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Unable to link program: " + log);
        }
        return program;
    }

    /**
     * Throws if GL has recorded an error since the last check; op names the step in the message.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static void makeCurrent(EglCore eglCore) {
        if (!eglCore.egl.eglMakeCurrent(eglCore.display, eglCore.surface, eglCore.surface, eglCore.context)) {
            throw eglCore.failure("eglMakeCurrent");
        }
    }

    /**
     * Detaches the context from the calling thread. The context and surface stay alive.
     */
    public static void releaseCurrent(EglCore eglCore) {
        eglCore.egl.eglMakeCurrent(eglCore.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Unable to compile shader: " + log);
        }
        return shader;
    }
}
