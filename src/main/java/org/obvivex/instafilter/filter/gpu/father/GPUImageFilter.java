/*
 * Wraps one OpenGL ES 2.0 program that draws a texture onto a quad. The constructor stores the two
 * shader sources. init must then run on the GL thread: createProgram compiles and links them and
 * looks up the attribute and uniform locations, and onInitialized queues the starting uniform
 * values. Uniform changes are not sent at once; they are queued as Runnables in runOnDraw and run
 * at the start of onDraw, after glUseProgram has made this program current. Subclasses hook in
 * through onDrawArraysPre, onInitialized and onDestroy, and destroy deletes the program.
 */
package org.obvivex.instafilter.filter.gpu.father;

import android.opengl.GLES20;
import android.util.Log;

import shader.ShaderCompiler;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import org.obvivex.instafilter.filter.gpu.util.Rotation;

public class GPUImageFilter
{
   public String vertexShader;
   public String fragmentShader;

   /**
    * Holds -1 until createProgram runs and again after destroy; createProgram stores 0 when
    * compiling or linking fails.
    */
   public int glProgId = -1;
   public int glAttribPosition;
   public int glUniformTexture;
   public int    glAttribTextureCoordinate;
   public int glUniformMixture;
   public float[] backgroundColor;

   public int outputWidth;
    public int outputHeight;
     public boolean initialized;
   public float mixturePercent = 1.0f;
   public int glUniformTransform;
   public float[] transformMatrix = new float[16];
   public boolean enabled = true;
    public boolean flipVertical = false;
    public boolean flipHorizontal = false;
    public Rotation rotation = Rotation.NORMAL;
    /**
     * Pending GL calls, run first-in first-out by runPendingOnDrawTasks; every access synchronizes
     * on the list itself.
     */
    public LinkedList<Runnable> runOnDraw = new LinkedList<>();

   public
   static void getTransform(float[] matrix) {
      GPUImageLibrary.getTransform(matrix);
   }

    public GPUImageFilter()
   {
      // Default pass-through shaders: the vertex stage applies transformMatrix to the position,
      // and the fragment stage samples inputImageTexture. They declare no mixturePercent, so its
      // location lookup yields -1, and GL ignores uniform writes to -1.
      this(
"attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nuniform mat4 transformMatrix;\n\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
"varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
   }

   public GPUImageFilter(String vertexShader, String fragmentShader)
   {
      this.vertexShader = vertexShader;
      this.fragmentShader = fragmentShader;
        // Fills transformMatrix (the identity). onInitialized later queues it for the
        // transformMatrix uniform.
        getTransform(transformMatrix);
      setBackgroundColor(0, 0, 0, 0);
   }

   public final void setBackgroundColor(float red, float green, float blue, float alpha) {
       this.backgroundColor = new float[]{red, green, blue, alpha};
   }

   public final
   void init()
   {
      createProgram();
      onInitialized();
   }

   public void onOutputSizeChanged(int width, int height)
   {
      outputWidth = width;
      outputHeight = height;
   }

   public
   void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer)
   {
      // The program is made current before the queued tasks run because glUniform calls apply to
      // the current program.
      GLES20.glUseProgram(glProgId);
      runPendingOnDrawTasks();
      GLES20.glGetError();//每次调用 gl 之前都调用 glGetError() 以重置旧的错误
      // Until createProgram has succeeded, or after destroy, nothing is drawn. Queued tasks are
      // still drained above.
      if (!initialized)
      {
         return;
      }

      // -1 skips texture binding; otherwise unit 0 is bound and the sampler uniform is pointed at
      // it.
      if (textureId != -1)
      {
         GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
         GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
         GLES20.glUniform1i(glUniformTexture, 0);
      }
      onDrawArraysPre();
      GLES20.glGetError();//每次调用 gl 之前都调用 glGetError() 以重置旧的错误
      // Each buffer is read from its start as tightly packed pairs of floats, so both need at
      // least 8 values for the 4 vertices drawn below.
      cubeBuffer.position(0);
      GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0,
                                   cubeBuffer
                                  );
      GLES20.glEnableVertexAttribArray(glAttribPosition);
      textureBuffer.position(0);
      GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0,
                                   textureBuffer
                                  );
      GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        GLES20.glGetError();//每次调用 gl 之前都调用 glGetError() 以重置旧的错误

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

      GLES20.glDisableVertexAttribArray(glAttribPosition);
      GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
   }

   /**
    * Runs after the program, texture and queued uniforms are set and before the vertex attributes,
    * so subclasses can set extra uniforms or bind more textures here.
    */
   public
void onDrawArraysPre()
   {
   }

   public
void onInitialized()
   {
       // Re-queues the current mixturePercent (1.0 unless changed) now that its location is known.
       setMixturePercent(mixturePercent);
        setUniformMatrix4f(glUniformTransform, transformMatrix);
    }

    /**
     * Only the array reference is queued, so the upload uses the array's content when the task
     * runs, not when this is called.
     */
    public final void setUniformMatrix4f(final int location, final float[] matrix) {
        runOnDraw(new UniformMatrixRunnable(location,matrix));
    }

    public final void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    public void setMixturePercent(float mixturePercent) {
        this.mixturePercent = mixturePercent;
        setFloatUniform(glUniformMixture,mixturePercent);
    }
    public final void setFloatUniform(final int location, final float floatValue){
        runOnDraw(new UniformFloatRunnable(location,floatValue));
    }

   /**
    * initialized is cleared first, so a later onDraw still drains its queue but returns without
    * drawing.
    */
   public final void destroy()
   {
      initialized = false;
      if (glProgId != -1)
      {
         GLES20.glDeleteProgram(glProgId);
         glProgId = -1;
      }
      onDestroy();
   }

   public
void onDestroy()
   {
   }

    //This should be exactly consistent with the shader, otherwise it will fail

   public void createProgram() {
       // On any compile or link failure a log is written, what was made is deleted, programId
       // stays 0 and the filter stays uninitialized.
       int[] linkStatus = new int[1];
       int vertexShaderId = ShaderCompiler.loadShader(vertexShader, GLES20.GL_VERTEX_SHADER);
       int programId = 0;
       if (vertexShaderId == 0) {
           Log.e("Load Program", "Vertex Shader Failed");
       } else {
           int fragmentShaderId = ShaderCompiler.loadShader(fragmentShader, GLES20.GL_FRAGMENT_SHADER);
           if (fragmentShaderId == 0) {
               Log.e("Load Program", "Fragment Shader Failed");
               GLES20.glDeleteShader(vertexShaderId);
           } else {
               int program = GLES20.glCreateProgram();
               GLES20.glAttachShader(program, vertexShaderId);
               GLES20.glAttachShader(program, fragmentShaderId);
               GLES20.glLinkProgram(program);
               GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
               if (linkStatus[0] <= 0) {
                   Log.e("Load Program", "Linking Failed");
                   Log.e("Load Program", GLES20.glGetProgramInfoLog(program));
                   GLES20.glDeleteProgram(program);
                   GLES20.glDeleteShader(vertexShaderId);
                   GLES20.glDeleteShader(fragmentShaderId);
               } else {
                   // After a successful link, deleting the shaders only marks them; GL keeps them
                   // while they stay attached to the program.
                   GLES20.glDeleteShader(vertexShaderId);
                   GLES20.glDeleteShader(fragmentShaderId);
                   programId = program;
               }
           }
       }
       glProgId = programId;

       glAttribPosition = GLES20.glGetAttribLocation(programId, "position");
       glUniformTexture = GLES20.glGetUniformLocation(glProgId, "inputImageTexture");
       glAttribTextureCoordinate = GLES20.glGetAttribLocation(glProgId,
               "inputTextureCoordinate"
       );
       glUniformMixture = GLES20.glGetUniformLocation(glProgId,
               "mixturePercent"
       );
       glUniformTransform = GLES20.glGetUniformLocation(glProgId, "transformMatrix");
       // Only a nonzero program counts as initialized; onDraw checks this flag before drawing.
       initialized = programId != 0;
   }

    public final void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            // Runs while holding the lock. A task that queues another from this thread has it
            // appended and run in the same pass, while other threads wait until the queue is
            // empty.
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }
    public final void setRotation(final Rotation rotation,
                            final boolean flipHorizontal, final boolean flipVertical){
        // Only records the orientation and flips; no GL state is touched here.
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }
}
