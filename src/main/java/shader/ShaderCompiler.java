/*
 * Wraps the GLES20 compile steps; like every GLES20 call, it needs a current GL context on the
 * calling thread.
 */
package shader;

import android.opengl.GLES20;
import android.util.Log;

public final class ShaderCompiler {

    /**
     * Compiles one shader of the given type (GL_VERTEX_SHADER or GL_FRAGMENT_SHADER) and returns
     * its id, or 0 when it fails to compile.
     */
    public static int loadShader(String source, int type) {
        int[] compiled = new int[1];
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("Load Shader Failed", "Compilation\n" + GLES20.glGetShaderInfoLog(shader));
            // The failed shader is deleted so its id is not kept. 0 is never a valid shader name,
            // so callers test the result against 0.
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
