/*
 * Plays a video through a MediaPlayer whose frames a VideoRenderer draws with OpenGL ES 2 and a
 * swappable fragment shader. The constructor wires the player callbacks and a frame listener, then
 * loads the default shader from a raw resource. The renderer receives the player on the GL thread
 * at the first onResume. setVideoPath prepares the player asynchronously; the prepared listener
 * then fires and the caller can start playback. Rendered frames are thinned to one every
 * frameIntervalMs and reported on the main thread. Detaching from the window releases the player.
 */
package com.seldarel.dazzcam.customview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import app.util.RawResourceReader;

import com.seldarel.dazzcam.R;

import video2.FrameListener;
import video2.VideoRenderer;

public class VideoSurfaceView extends GLSurfaceView {

    /**
     * Holds the most recently constructed view until it leaves its window. Each constructor call
     * replaces it.
     */
    private static VideoSurfaceView instance;
    private Context context;
    private PreparedListener preparedListener;
    private MediaPlayer mediaPlayer;
    private VideoRenderer renderer;
    private CompletionListener completionListener;
    private PlayingListener playingListener;
    /**
     * Timestamp of the last frame reported to the playing listener.
     */
    private long lastFrameTime;
    /**
     * Compared directly against differences of the timestamps the renderer passes in.
     */
    private final long frameIntervalMs = 200;
    boolean rendererBound = false;

    public interface PreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface CompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface PlayingListener {
        void onFrameRendered();
    }

    public VideoSurfaceView(Context c, AttributeSet attrs) {
        super(c, attrs);

        this.context = c;
        mediaPlayer = new MediaPlayer();
        setupMediaListeners();

        // The EGL version must be chosen before setRenderer, which starts the GL thread.
        setEGLContextClientVersion(2);
        renderer = new VideoRenderer(context);

        installFrameListener();
        // The regular shader is loaded as text from a raw resource; setEffectToRenderer replaces
        // it later.
        renderer.setFragmentShaderCode(RawResourceReader.readRawResource(context, R.raw.regulareffect));
        setRenderer(renderer);
        instance = this;
    }

    private void setupMediaListeners() {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Listeners are looked up when the callback fires, so they may be set after
                // setVideoPath.
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                if (completionListener != null)
                    completionListener.onCompletion(mp);
            }
        });
    }

    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    void installFrameListener() {
        renderer.setFrameListener(new FrameListener() {
            @Override
            public void onTextureCreated(SurfaceTexture surface) {

            }

            @Override
            public void onFrameUpdated(SurfaceTexture surface, long timeStamp) {

                // skip frames closer than frameIntervalMs to the last reported one
                if ((timeStamp - lastFrameTime < frameIntervalMs && timeStamp - lastFrameTime > 0) ||
                        (lastFrameTime - timeStamp < frameIntervalMs && lastFrameTime - timeStamp > 0)) {
                    return;
                }

                lastFrameTime = timeStamp;
                // Posting to the main looper runs the listener on the UI thread rather than the
                // thread delivering frames.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        playingListener.onFrameRendered();
                    }
                });
            }
        });
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void reset() {
        mediaPlayer.reset();
    }

    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    public void startPlayback() {
        mediaPlayer.start();
    }

    @Override
    public void onResume() {
        // The player is bound to the renderer only once. queueEvent runs the binding on the GL
        // thread that uses it. After the first bind, later calls only resume the GL thread.
        if (mediaPlayer == null || rendererBound) {
            super.onResume();
            return;
        }

        queueEvent(new Runnable() {
            @Override
            public void run() {
                rendererBound = true;
                renderer.setMediaPlayer(mediaPlayer);
            }
        });
        super.onResume();
    }

    // The GL thread has stopped once super returns, so the player it drew from can go.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after super, so the GL thread no longer uses the player when it is released.
        mediaPlayer.release();
        if (instance == this)
            instance = null;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * Replaces the fragment shader source the renderer draws with.
     */
    public void setEffectToRenderer(String filterEffect) {
        renderer.setFragmentShaderCode(filterEffect);
    }

    public void setPreparedListener(PreparedListener l) {
        this.preparedListener = l;
    }

    public void setSliderValue(float value) {
        renderer.setSliderValue(value);
    }


    /**
     * Preparation finishes later through the prepared listener; an exception is only printed, so a
     * bad URI yields no callback.
     */
    public void setVideoPath(Uri videoUri) {
        try {
            mediaPlayer.setDataSource(context, videoUri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the URI overload, but the source is a path string.
     */
    public void setVideoPath(String path) {
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVideoPlayingListener(PlayingListener playingListener) {
        this.playingListener = playingListener;
    }
}
