/*
 * Service that supports no binding: onBind returns null, so clients receive no binder.
 */
package com.seldarel.dazzcam.media;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MediaPlayerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
