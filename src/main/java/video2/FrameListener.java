/*
 * Callbacks for VideoRenderer's new SurfaceTexture and each newly latched frame.
 */
package video2;

import android.graphics.SurfaceTexture;

public interface FrameListener {
    void onTextureCreated(SurfaceTexture surfaceTexture);
    void onFrameUpdated(SurfaceTexture surfaceTexture, long currentTimestamp);
}
