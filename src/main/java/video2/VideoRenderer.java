/*
 * Plays MediaPlayer video through a fragment shader that can be replaced at run time, drawing it
 * on a quad that fills the GLSurfaceView viewport. The player decodes into a SurfaceTexture
 * wrapping textures[0]. onFrameAvailable only raises a flag, and the next onDrawFrame latches the
 * frame, copies its transform into stMatrix and notifies the FrameListener. Each draw then
 * rebuilds the program if new fragment source has arrived, and passes playback time, slider value
 * and video size as uniforms before drawing.
 */
package video2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private static String TAG = "VideoRender";
    private static int TEXTURE_TARGET = 0x8D65;

    //This is the vertex shader code.
    //It's pretty simple. Just passing the incoming value straight to fragment shader using varying
    public static final String vertexShaderCode =
        "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "  gl_Position =  uMVPMatrix * aPosition;\n" +
            "  textureCoordinate = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * Source for the fragment stage. updateProgram reads it through the protected getter when it
     * links, so a subclass can supply its own.
     */
    private String fragmentShaderCode;


    /**
     * Interleaved vertices of five floats each, ordered so GL_TRIANGLE_STRIP forms triangles 0-1-2
     * and 1-2-3. Together they cover clip space from -1 to 1, while U and V run from 0 to 1.
     */
    private final float[] vertexData = {
        // X     Y     Z     U     V
        -1.f,  -1.f,  0.f,  0.f,  0.f,
        1.f,  -1.f,  0.f,  1.f,  0.f,
        -1.f,   1.f,  0.f,  0.f,  1.f,
        1.f,   1.f,  0.f,  1.f,  1.f,
    };
    private final float[] resolution = {1920.0f,1080.0f,0.0f};
    private float[] sliderOffset = {0.0f,0.0f};

    private FloatBuffer vertexBuffer;
    Context context;

    private float[] mvpMatrix = new float[16];
    private float[] stMatrix = new float[16];

    //handle for openGL
    private int program = -1;
    private int aPositionHandle;
    private int aTextureHandle;
    private int uMVPMatrixHandle;
    private int uSTMatrixHandle;


    //Handlers for shader's uniform param
    private int iGlobalTimeHandle;
    private int sliderValueHandle;
    private int sliderValue2Handle;
    private int sliderValue3Handle;

    private int frameWidthHandle;
    private int frameHeightHandle;
    private int aspectRatioHandle;

    private float sliderValue = 0.5f;

    private int[] textures = new int[2]; //Textures. 0 - for surface texture
    /**
     * Raised by onFrameAvailable, which may run on another thread, and cleared by onDrawFrame;
     * both hold this object's lock. Several frames arriving between draws lead to a single latch.
     */
    private boolean frameAvailable = false;
    private boolean codeUpdated = false;
    private SurfaceTexture surfaceTexture;
    private MediaPlayer mediaPlayer;
    FrameListener frameListener;

    /**
     * Throws on its first pass through the loop, so only the first queued GL error is reported;
     * any further flags stay for the next check.
     */
    private void checkGlError (final String tag) {
        int error;
        while ((error = GLES20.glGetError ()) != GLES20.GL_NO_ERROR) {
            Log.e (TAG, tag + ": glError " + error);
            throw new RuntimeException (tag + ": glError " + error);
        }
    }

    protected String getFragmentShaderCode() {
        return fragmentShaderCode;
    }

    public void setFrameListener (final FrameListener listener) {
        this.frameListener = listener;
    }

    public VideoRenderer(Context context) {
        this.context = context;
        // GL reads vertex data from a direct buffer in native byte order: 20 floats × 32 bits / 8
        // = 80 bytes. position(0) rewinds the buffer after the put.
        vertexBuffer = ByteBuffer.allocateDirect(vertexData.length * Float.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexData).position(0);
        Matrix.setIdentityM(stMatrix, 0);
    }

    /**
     * The argument is stored as fragment source. Nothing is compiled here, because GL calls need
     * the renderer's context, so updateProgram builds it on the next draw or surface creation.
     */
    public void setFragmentShaderCode(String url){
        this.fragmentShaderCode = url;
        codeUpdated = true;
        Log.d("CLickItemtest", " setFragmentShaderCode isCodeUpdate "+codeUpdated);
    }

    /**
     * Returns 0 when either shader fails to compile or the link fails. A program that fails to
     * link is deleted after its info log goes to logcat, and callers treat 0 as failure.
     */
    private int createProgram(String vertexSource, String fragmentSource) {
        int pProgram;
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        Log.d("JordanValueCheck","vertexShader: "+vertexShader);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        Log.d("JordanValueCheck","pixelShader: "+pixelShader);
        if (pixelShader == 0) {
            return 0;
        }

        pProgram = GLES20.glCreateProgram ();
        if (pProgram != 0) {
            GLES20.glAttachShader(pProgram, vertexShader);
            checkGlError ("glAttachShader");
            GLES20.glAttachShader(pProgram, pixelShader);
            checkGlError ("glAttachShader");
            GLES20.glLinkProgram(pProgram);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(pProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not link program: ");
                Log.e(TAG, GLES20.glGetProgramInfoLog (pProgram));
                GLES20.glDeleteProgram(pProgram);
                pProgram = 0;
            }
        }
        return pProgram;
    }

    private void updateProgram() {
        if (!codeUpdated) {
            return;
        }
        Log.d("CLickItemtest", " initProgramAndVariables isCodeUpdate "+codeUpdated);
        // Cleared before building, so source that fails to compile or link is tried once, not on
        // every frame; another setFragmentShaderCode call is needed to retry.
        codeUpdated = false;

        synchronized (this) {
            int newProgram = createProgram(vertexShaderCode, getFragmentShaderCode());
            Log.d("JordanValueCheck","mProgram: "+newProgram);
            if (newProgram == 0) {
                //it failed. keep running with the previous shader
                return;
            }
            //free up the previous one only now that its replacement is built
            if (program != -1) {
                GLES20.glDeleteProgram (program);
            }

            this.program = newProgram;
            GLES20.glUseProgram(program);
            // Uniform handles belong to one program, so they are fetched again after each swap. A
            // name missing from the new fragment shader yields -1, and GL ignores glUniform calls
            // on location -1, so each of these uniforms is optional in the shader.
            getUniformLocations ();
            checkGlError("compile error");
        }

    }

    private void createTexture() {
        GLES20.glGenTextures(2, textures, 0);

        GLES20.glBindTexture(TEXTURE_TARGET, textures[0]);
        checkGlError("glBindTexture mTextureID");

        // Linear interpolation
        GLES20.glTexParameterf(TEXTURE_TARGET, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(TEXTURE_TARGET, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // wrap u
        GLES20.glTexParameteri(TEXTURE_TARGET, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        // wrap v
        GLES20.glTexParameteri(TEXTURE_TARGET, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

    }

    private void getUniformLocations() {
        iGlobalTimeHandle = GLES20.glGetUniformLocation(program, "iGlobalTime");
        sliderValueHandle = GLES20.glGetUniformLocation(program, "sliderValue");

        sliderValue2Handle = GLES20.glGetUniformLocation(program, "sliderValue2");
        sliderValue3Handle = GLES20.glGetUniformLocation(program, "sliderValue3");

        frameHeightHandle = GLES20.glGetUniformLocation(program, "frameHeight");
        frameWidthHandle = GLES20.glGetUniformLocation(program, "frameWidth");
        aspectRatioHandle = GLES20.glGetUniformLocation(program, "aspectRatio");
    }

    /**
     * Returns the shader name, or 0 when creation fails or the compile status is 0; a shader that
     * fails to compile is deleted after its log is written.
     */
    private int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        Log.d("JordanValueCheck","shader: "+shader);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            Log.d("JordanValueCheck","complie: "+compiled[0]);
            if (compiled[0] == 0) {
                Log.d("JordanValueCheck", "Could not compile shader " + shaderType + ":");
                Log.d("JordanValueCheck", GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;

    }

    private void bindVideoTexture() {
        /* Bind the texture to the appropriate place. */
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(TEXTURE_TARGET, textures[0]);
    }


    /**
     * Needs a linked program. If updateProgram has not built one before onSurfaceCreated, program
     * is still -1, the lookup raises a GL error and checkGlError throws.
     */
    private void getAttribLocations () {
        //Attributes for the current passed vertex
        aPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        checkGlError("glGetAttribLocation aPosition" + aPositionHandle);
        if (aPositionHandle == -1) {
            throw new RuntimeException("Could not get attrib location for aPosition");
        }
        aTextureHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        checkGlError("glGetAttribLocation aTextureCoord");
        if (aTextureHandle == -1) {
            throw new RuntimeException("Could not get attrib location for aTextureCoord");
        }
    }

    /**
     * Also called from onDrawFrame on every frame, so the matrix handles follow whichever program
     * updateProgram last made current.
     */
    private void getMatrixLocations() {

        synchronized (this) {
            uMVPMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
            checkGlError("glGetUniformLocation uMVPMatrix");
            if (uMVPMatrixHandle == -1) {
                throw new RuntimeException("Could not get attrib location for uMVPMatrix");
            }

            uSTMatrixHandle = GLES20.glGetUniformLocation(program, "uSTMatrix");
            checkGlError("glGetUniformLocation uSTMatrix");
            if (uSTMatrixHandle == -1) {
                throw new RuntimeException("Could not get attrib location for uSTMatrix");
            }
        }
    }

    private void setupSurfaceTexture() {
        // Wraps textures[0], which stays 0 until createTexture has run on the GL thread. A texture
        // set up before is released first.
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textures[0]);
        surfaceTexture.setOnFrameAvailableListener(this);

        final Surface surface = new Surface(surfaceTexture);
        // mediaPlayer must be non-null here. setMediaPlayer runs this at once, and
        // onSurfaceCreated runs it again to attach the player to the texture it has just
        // generated.
        mediaPlayer.setSurface(surface);
        mediaPlayer.setScreenOnWhilePlaying(true);
        surface.release();
    }

    private void bindVertexData() {
        // Pass in the position information
        vertexBuffer.position(0);
        // Stride is 5 floats × 4 bytes = 20 bytes per vertex. GL starts reading at the buffer's
        // current position, here 0, and takes X, Y and Z.
        GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false,
            5 * 4, vertexBuffer);
        checkGlError("glVertexAttribPointer maPosition");
        GLES20.glEnableVertexAttribArray(aPositionHandle);
        checkGlError("glEnableVertexAttribArray maPositionHandle");
        // Pass in the texture coordinate information

        vertexBuffer.position(3);
        // Position 3 skips X, Y and Z of the first vertex, so U and V are read from there at the
        // same 20-byte stride.
        GLES20.glVertexAttribPointer(aTextureHandle, 2, GLES20.GL_FLOAT, false,
            5 * 4, vertexBuffer);
        checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(aTextureHandle);
        checkGlError("glEnableVertexAttribArray maTextureHandle");

    }

    private void setUniforms() {
        // A position of 2.5 s reaches the shader as 2500.0, not 2.5.
        long currentTime = mediaPlayer.getCurrentPosition();
        //current playback position in milliseconds
        GLES20.glUniform1f(iGlobalTimeHandle, currentTime);

        GLES20.glUniform1f(sliderValueHandle, sliderValue);
        GLES20.glUniform1f(sliderValue2Handle, 0.5f);
        GLES20.glUniform1f(sliderValue3Handle, 0.5f);

        if(mediaPlayer!=null){
            GLES20.glUniform1f(frameHeightHandle, (float) mediaPlayer.getVideoHeight());
            GLES20.glUniform1f(frameWidthHandle, (float) mediaPlayer.getVideoWidth());
            // Height over width, divided in double: a 1920 by 1080 video gives 1080 / 1920 =
            // 0.5625. A width of 0 yields infinity or NaN instead of an exception.
            GLES20.glUniform1f(aspectRatioHandle, (float) ((float)(mediaPlayer.getVideoHeight() * 1.0) / (mediaPlayer.getVideoWidth() * 1.0)));
        }
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        setupSurfaceTexture();
    }

    public void setSliderValue(float sliderValue){
        this.sliderValue = sliderValue;
    }


    @Override
    public void onDrawFrame(GL10 unused) {

        // Read outside the lock, so the listener gets the player position at draw time rather than
        // the timestamp carried by the latched frame.
        final long currentFrameTimeStamp= mediaPlayer.getCurrentPosition();

        synchronized (this) {
            if (frameAvailable) {
                // updateTexImage must run on the thread that owns the GL context, which is why
                // latching happens here instead of in onFrameAvailable; frameListener must already
                // be set.
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(stMatrix);
                frameAvailable = false;

                this.frameListener.onFrameUpdated(surfaceTexture,currentFrameTimeStamp);
            }
        }




        // Runs before any uniform is set, because glUniform applies to the current program;
        // fragment source set since the last frame takes effect in this draw.
        updateProgram ();
        GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        setUniforms();
        checkGlError("glUniform setting uniform");
        bindVideoTexture();
        bindVertexData();
        checkGlError("glUniform triangle");
        getMatrixLocations();

        // An identity MVP maps the quad's -1 to 1 positions straight onto the full viewport.
        Matrix.setIdentityM(mvpMatrix, 0);

        GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(uSTMatrixHandle, 1, false, stMatrix, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
        GLES20.glFinish();
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture st) {
        frameAvailable = true;
    }

    private float[] viewMatrix = new float[16];
    private float[] projectionMatrix = new float[16];

    @Override
    public void onSurfaceChanged(GL10 unused, final int width, final int height) {
        GLES20.glViewport(0, 0, width, height);

        // The cast avoids integer division: 1920 by 1080 gives 1.78 rather than 1. The frustum
        // then spans -1.78 to 1.78 across, -1 to 1 vertically, and depth 1 to 10.
        final float widthPerHeight = (float)width/height;
        Matrix.frustumM(projectionMatrix, 0, -widthPerHeight, widthPerHeight, -1, 1, 1, 10);

    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        Matrix.setLookAtM(viewMatrix,0,
            0f,0f,1.6f,
            0f,0f,-5f,
            0f,1f,0f);

        // Order matters: a program must exist before the attribute and matrix lookups, and the
        // texture must exist before setupSurfaceTexture wraps textures[0]. setFragmentShaderCode,
        // setMediaPlayer and setFrameListener must all be called before this callback, as each
        // value they set is used here.
        updateProgram();
        getAttribLocations();
        getMatrixLocations();
        createTexture();
        setupSurfaceTexture();
        frameListener.onTextureCreated (surfaceTexture);
    }
}
