/*
 * VideoView that keeps the video's aspect ratio when measuring, using the size given through
 * setVideoSize.
 */
package com.seldarel.dazzcam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class SquareVideoView extends VideoView {

    private int videoWidth;
    private int videoHeight;
    public SquareVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
        public void setVideoSize(int width,int height){
            this.videoWidth=width;
            this.videoHeight=height;
        }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before setVideoSize is called, both sizes are 0 and the default measurement is used
        // unchanged.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Trims the dimension that would stretch the video. For 1920x1080 in 1000x1000,
            // 1920*1000 > 1000*1080, so the height becomes 1000*1080/1920 = 562.
            if ( videoWidth * height  > width * videoHeight ) {
                height = width * videoHeight / videoWidth;
            } else if ( videoWidth * height  < width * videoHeight ) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
