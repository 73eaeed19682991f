// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package c.c.h.b;

import android.content.Context;

import c.c.h.a.SplashAdManager;

/** A splash ad for one placement. */
public class j {
    public final String a = "ATSplashAd";
    public final String b;
    public final SplashAdManager c_4 = new SplashAdManager();
    public final Context e;
    final k listener;
    final int timeout;

    public j(Context context, String placementId, k listener, int timeout) {
        this.e = context;
        this.b = placementId;
        this.listener = listener;
        this.timeout = timeout;
    }
}
