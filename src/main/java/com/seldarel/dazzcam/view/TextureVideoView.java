/*
 * Plays one video at a time onto this view's SurfaceTexture. setVideoUri creates the player,
 * prepare() starts asynchronous preparation, and start() plays at once or sets playWhenPrepared so
 * the prepared listener starts playback. The player is attached to the surface right away if the
 * texture already exists, or later in onSurfaceTextureAvailable. The looping flag is stored on the
 * view so that a player created by a later setVideoUri picks it up. Video size reports drive
 * scaleVideo, which sets the view transform.
 */
package com.seldarel.dazzcam.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * A TextureView that plays a video Uri through a MediaPlayer. start() before the player is prepared
 * means "play once prepared". CENTER_CROP scales the video to cover the view.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public enum ScaleType {
        CENTER_CROP
    }

    private MediaPlayer mediaPlayer;
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private boolean prepared;
    private boolean playWhenPrepared;
    private boolean looping;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setVideoUri(Context context, Uri uri) {
        // Releasing first means the old player never keeps running after a new Uri is set, and it
        // also resets prepared to false.
        release();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, uri);
        } catch (Exception e) {
            Log.e("TextureVideoView", "Cannot open " + uri, e);
            return;
        }
        mediaPlayer.setLooping(looping);
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenPrepared) {
                mp.start();
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> scaleVideo(width, height));
        if (isAvailable()) {
            mediaPlayer.setSurface(new Surface(getSurfaceTexture()));
        }
    }

    public void prepare() {
        // The prepared check keeps prepareAsync from being called a second time on the same
        // player.
        if (mediaPlayer != null && !prepared) {
            mediaPlayer.prepareAsync();
        }
    }

    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        } else {
            // release() does not clear this flag, so it also carries over to any video set later,
            // which then starts as soon as it is prepared.
            playWhenPrepared = true;
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void scaleVideo(int videoWidth, int videoHeight) {
        // The size can be reported as zero before it is known; skipping that case avoids dividing
        // by zero.
        if (scaleType != ScaleType.CENTER_CROP || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // A TextureView stretches the video to the view by default, so each matrix factor is the
        // wanted size over the view size. Example: a 1080x1920 view and a 1920x1080 video give
        // scale = max(0.5625, 1.778) = 1.778, so x = 1.778*1920/1080 ≈ 3.16 and y = 1.0. The
        // height fills exactly and the sides are cropped, scaled about the centre.
        float scale = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale * videoWidth / viewWidth, scale * videoHeight / viewHeight, viewWidth / 2, viewHeight / 2);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(new Surface(surfaceTexture));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
