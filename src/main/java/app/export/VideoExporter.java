/*
 * export() chooses the path and starts a worker thread that runs encode() from start to end,
 * because the EGL context made there is current only on that thread. encode() uploads the three
 * bitmaps and links the effect program, then loops: it renders a frame, reads it back, converts it
 * to NV12 for the encoder, and lets Drain move the encoded output into the muxer. The frame count,
 * rate and timeout constants govern render times, timestamps and every codec wait. The encoder,
 * the muxer and the EGL surface are released in encode's finally block, whether the export
 * succeeded or failed.
 */
package app.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.listener.ExportListener;
import app.util.FileStorage;
import video2.VideoRenderer;

/**
 * Turns a still image into a short H.264 video: each frame draws the source, with its mask and
 * alpha textures, through the effect's fragment shader (VideoRenderer's contract) in an offscreen
 * EGL surface; MediaCodec encodes the frames and MediaMuxer writes them, on a worker thread.
 * Progress, the written path or the failure reach the listener on the main thread. An empty output
 * path writes to a new file in the temporary video folder.
 */
public class VideoExporter {

    private static final String TAG = "VideoExporter";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 30;
    private static final int FRAME_COUNT = 3 * FRAME_RATE;
    private static final int BIT_RATE = 4_000_000;
    /**
     * Each codec wait lasts at most 10 ms before it returns.
     */
    private static final long TIMEOUT_US = 10_000;

    // X, Y, Z, U, V; V runs downwards, as a bitmap's rows do
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f, 1f,
            1f, -1f, 0f, 1f, 1f,
            -1f, 1f, 0f, 0f, 0f,
            1f, 1f, 0f, 1f, 0f,
    };

    private final Context context;
    private final ExportListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public VideoExporter(Context context, ExportListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void export(String outputPath, Bitmap source, Bitmap mask, Bitmap alpha, String fragmentShader,
                       float sliderValue) {
        // A null path counts as empty too; the file name carries the current time in milliseconds
        // so that names stay apart.
        final String path = outputPath == null || outputPath.isEmpty()
                ? new File(FileStorage.getTempVideoDir(context), "preview" + System.currentTimeMillis() + ".mp4").getAbsolutePath()
                : outputPath;
        // The bitmaps are read on this thread, so the caller must keep them unrecycled until a
        // listener callback arrives.
        new Thread(() -> {
            try {
                encode(path, source, mask, alpha, fragmentShader, sliderValue);
                mainHandler.post(() -> listener.onExportSuccess(path));
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Export failed", e);
                mainHandler.post(listener::onSaveFailed);
            }
        }, TAG).start();
    }

    private void encode(String path, Bitmap source, Bitmap mask, Bitmap alpha, String fragmentShader,
                        float sliderValue) throws IOException {
        // Clearing the low bit makes the size even, as NV12's two by two chroma blocks need: 641
        // becomes 640, and 1 would become 0, so the floor is 2.
        int width = Math.max(2, source.getWidth() & ~1);
        int height = Math.max(2, source.getHeight() & ~1);
        EglSurface egl = new EglSurface(width, height);
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        try {
            int program = createProgram(fragmentShader);
            int[] textures = new int[3];
            GLES20.glGenTextures(3, textures, 0);
            Bitmap[] bitmaps = {source, mask, alpha};
            // Unit 0 holds the source, unit 1 the mask and unit 2 the alpha; setUniforms points
            // the mask and alpha samplers at 1 and 2, and the source sampler keeps the default
            // unit 0.
            for (int unit = 0; unit < 3; unit++) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                // Each bitmap is uploaded at its own size, so an odd-sized source is scaled by one
                // pixel to fit the even frame.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmaps[unit], 0);
            }
            // Must come after createProgram, which makes the program current; uniform calls go to
            // the current program.
            setUniforms(program, width, height, sliderValue);

            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            // One key frame per second, which is every 30 frames.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            // Drain starts the muxer later, once the encoder's output format is known.
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            Drain drain = new Drain(encoder, muxer);
            // RGBA takes four bytes per pixel, so a 640 by 480 frame needs 1,228,800 bytes; the
            // NV12 copy below needs one and a half bytes per pixel, 460,800.
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            byte[] yuv = new byte[width * height * 3 / 2];
            int timeHandle = GLES20.glGetUniformLocation(program, "iGlobalTime");
            // The loop runs one extra pass: frames 0 to 89 render, and frame 90 sends only the
            // end-of-stream marker.
            for (int frame = 0; frame <= FRAME_COUNT; frame++) {
                boolean last = frame == FRAME_COUNT;
                if (!last) {
                    // The shader's time is in milliseconds: frame 30 gets 1000.
                    GLES20.glUniform1f(timeHandle, frame * 1000f / FRAME_RATE);
                    GLES20.glViewport(0, 0, width, height);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                    pixels.clear();
                    GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                    rgbaToNv12(pixels, width, height, yuv);
                }
                int index;
                // While no input buffer is free, draining output lets the encoder free one; a full
                // encoder that is never drained would not free input.
                while ((index = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                    drain.drain(false);
                }
                // Frame 45 is stamped 1,500,000 microseconds, and the end marker at frame 90 gets
                // 3,000,000.
                long presentationUs = frame * 1_000_000L / FRAME_RATE;
                if (last) {
                    encoder.queueInputBuffer(index, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    ByteBuffer input = encoder.getInputBuffer(index);
                    input.clear();
                    // Copies no more than the buffer holds, and the size queued is how far the
                    // copy got.
                    input.put(yuv, 0, Math.min(yuv.length, input.remaining()));
                    encoder.queueInputBuffer(index, 0, input.position(), presentationUs, 0);
                    drain.drain(false);
                    // Progress is posted at frames 0, 30 and 60 as 0, 33 and 66; completion
                    // arrives as onExportSuccess, not as 100.
                    if (frame % FRAME_RATE == 0) {
                        int progress = frame * 100 / FRAME_COUNT;
                        mainHandler.post(() -> listener.onExportProgress(progress));
                    }
                }
            }
            // Blocks until the encoder marks end of stream, so every frame is in the muxer before
            // it stops.
            drain.drain(true);
            // A muxer that never started has no track and cannot be stopped, so the export fails
            // here instead.
            if (!drain.muxerStarted) {
                throw new IOException("The encoder gave no output");
            }
            muxer.stop();
        } finally {
            if (encoder != null) {
                encoder.release();
            }
            if (muxer != null) {
                muxer.release();
            }
            egl.release();
        }
    }

    private static int createProgram(String fragmentShader) throws IOException {
        // The vertex shader is shared with VideoRenderer, so effect shaders see the same attribute
        // and uniform names here as on screen.
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VideoRenderer.vertexShaderCode);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Compile failures already throw in loadShader, so this check catches link errors, such as
        // varyings that differ between the shared vertex shader and the effect.
        if (program == 0 || status[0] != GLES20.GL_TRUE) {
            throw new IOException("Cannot link the effect: " + GLES20.glGetProgramInfoLog(program));
        }
        GLES20.glUseProgram(program);

        FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int textureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        quad.position(0);
        // Java buffer overloads take their offset from the buffer's position, hence position 0
        // here for X, Y and Z and position 3 below for U and V, with a 20-byte stride over each
        // five-float vertex.
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 5 * 4, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(3);
        GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 5 * 4, quad);
        GLES20.glEnableVertexAttribArray(textureCoord);
        return program;
    }

    private static int loadShader(int type, String source) throws IOException {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A zero handle means the shader was not created at all; a zero status means it did not
        // compile.
        if (shader == 0 || compiled[0] == 0) {
            throw new IOException("Cannot compile the effect: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static void setUniforms(int program, int width, int height, float sliderValue) {
        // Identity for both, because the quad is already in clip space and its texture coordinates
        // need no transform.
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, identity, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, identity, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "sliderValue"), sliderValue);
        // The second and third sliders are fixed at 0.5; only the first comes from the caller.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "sliderValue2"), 0.5f);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "sliderValue3"), 0.5f);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "frameWidth"), width);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "frameHeight"), height);
        // Height over width: a 1080 by 1920 frame gives about 1.78.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "aspectRatio"), height / (float) width);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "maskTexture"), 1);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "alphaTexture"), 2);
    }

    /** RGBA rows, bottom row first as GL reads them, to NV12 (Y plane, then interleaved U and V). */
    static void rgbaToNv12(ByteBuffer rgba, int width, int height, byte[] yuv) {
        // Y fills the first width times height bytes, and the interleaved chroma plane follows
        // with height/2 rows of width bytes each.
        int uvStart = width * height;
        for (int row = 0; row < height; row++) {
            // Rows are flipped so the NV12 frame is upright: QUAD draws the bitmap's first row at
            // the top, and GL reads that row last.
            int glRow = height - 1 - row;
            for (int col = 0; col < width; col++) {
                int i = (glRow * width + col) * 4;
                int r = rgba.get(i) & 0xff;
                int g = rgba.get(i + 1) & 0xff;
                int b = rgba.get(i + 2) & 0xff;
                // Limited-range integer luma: black gives 16, and white gives (220 × 255 + 128) >>
                // 8 = 219, plus 16, which is 235.
                yuv[row * width + col] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // There is one U and V pair per two by two block, taken from its top-left pixel;
                // for any grey pixel the chroma terms sum to zero, so both come out as 128.
                if (row % 2 == 0 && col % 2 == 0) {
                    // col is even, so U lands at an even offset and V right after it; in a 4 by 2
                    // frame, pixel (0, 2) writes bytes 10 and 11.
                    int uv = uvStart + (row / 2) * width + col;
                    yuv[uv] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv + 1] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /** Moves encoded frames from the encoder to the muxer, starting the muxer with the first format. */
    private static final class Drain {
        private final MediaCodec encoder;
        private final MediaMuxer muxer;
        private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        private int track = -1;
        /**
         * encode reads this to tell whether any output ever reached the muxer.
         */
        boolean muxerStarted;

        Drain(MediaCodec encoder, MediaMuxer muxer) {
            this.encoder = encoder;
            this.muxer = muxer;
        }

        void drain(boolean untilEndOfStream) {
            while (true) {
                int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // When no output is ready, a drain that is not final returns so encoding can go
                // on; a final drain keeps waiting until end of stream.
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!untilEndOfStream) {
                        return;
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    startMuxer();
                } else if (index >= 0) {
                    ByteBuffer output = encoder.getOutputBuffer(index);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Codec config bytes are not written as samples; the muxer takes that
                        // setup from the output format.
                        info.size = 0;
                    }
                    if (info.size > 0) {
                        // This also starts the muxer when data comes before any format change is
                        // reported; the body of startMuxer runs only once.
                        startMuxer();
                        output.position(info.offset);
                        output.limit(info.offset + info.size);
                        muxer.writeSampleData(track, output, info);
                    }
                    // Every dequeued buffer is handed back, written or not, or else the encoder
                    // runs out of output buffers.
                    encoder.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                }
            }
        }

        private void startMuxer() {
            if (!muxerStarted) {
                track = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            }
        }
    }

    /** An offscreen EGL surface with a GLES 2 context, current on the exporting thread. */
    private static final class EglSurface {
        private final EGLDisplay display;
        private final EGLContext eglContext;
        private final EGLSurface surface;

        EglSurface(int width, int height) throws IOException {
            // eglMakeCurrent below binds everything to the thread that runs this constructor, so
            // encode's GL calls must run on that same thread.
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
                throw new IOException("No EGL display");
            }
            int[] configAttributes = {
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                    EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Asks for one config with 8-bit RGBA, GLES 2 and pbuffer support, and takes the first
            // match.
            if (!EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                throw new IOException("No EGL config");
            }
            eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            // A pbuffer has no window behind it; it is sized to the even frame, so glReadPixels
            // covers the whole frame.
            surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
            if (!EGL14.eglMakeCurrent(display, surface, surface, eglContext)) {
                throw new IOException("Cannot use the EGL surface");
            }
        }

        void release() {
            // Unbinds first, so the surface and context are not left current on the thread when
            // they are destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, eglContext);
            EGL14.eglTerminate(display);
        }
    }
}
