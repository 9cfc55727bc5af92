/*
 * Lets certain requests be answered by a separate asset source before the normal network path
 * runs. createRequestQueue builds the stack and backs a queue with a cache directory named
 * admob_volley under the app cache. It starts the queue by calling d() before handing it out. For
 * each request, a() tries the separate source only when three checks pass. It falls back to the
 * inherited a() when any check fails or when that source returns null.
 */
package app.ads.network;

import android.content.Context;

import app.ads.client.AdFlags;
import app.ads.client.ClientEnvironment;

import com.google.android.gms.internal.ads.f9_2;
import com.google.android.gms.internal.ads.k9_2;
import com.google.android.gms.internal.ads.l9_2;
import com.google.android.gms.internal.ads.ll0;
import com.google.android.gms.internal.ads.s8_2;
import com.google.android.gms.internal.ads.sy;
import com.google.android.gms.internal.ads.t60;
import com.google.android.gms.internal.ads.t9_2;
import com.google.android.gms.internal.ads.w8_2;
import com.google.android.gms.internal.ads.y9_2;
import com.google.android.gms.internal.ads.z8_2;

import java.io.File;
import java.util.regex.Pattern;

public final class GmsAssetHttpStack extends l9_2 {
    private final Context context;

    private GmsAssetHttpStack(Context context, k9_2 network) {
        super(network);
        this.context = context;
    }

    public static z8_2 createRequestQueue(Context context) {
        GmsAssetHttpStack stack = new GmsAssetHttpStack(context, new y9_2(null, null));
        File file = new File(context.getCacheDir(), "admob_volley");
        z8_2 queue =
                new z8_2(new t9_2(file, 20971520), stack,
                        4);
        queue.d();
        return queue;
    }

    @Override
    public final s8_2 a(w8_2 request) throws f9_2 {
        // Only requests whose a() is 0 and whose r() string fully matches the regex held in flag
        // sy.V3 qualify; Pattern.matches needs the whole string to match, not just a part of it.
        if (request.a() == 0) {
            if (Pattern.matches((String) AdFlags.getInstance().get(sy.V3), request.r())) {
                ClientEnvironment.get();
                if (ll0.w(this.context,
                        13400000)) {
                    s8_2 a = new t60(this.context).a(request);
                    if (a != null) {
                        AdNetworkLog.log(
                                "Got gmscore asset response: ".concat(String.valueOf(request.r())));
                        return a;
                    }
                    AdNetworkLog.log("Failed to get gmscore asset response: ".concat(String.valueOf(request.r())));
                }
            }
        }
        return super.a(request);
    }
}
