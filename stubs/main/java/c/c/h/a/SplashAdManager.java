// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package c.c.h.a;

import android.content.Context;

import c.c.c.f.AdCache;
import c.c.c.f.AdLoader;

/** Keeps a splash placement's cache. The stand-in never fills, so it is never loading and holds no ad. */
public class SplashAdManager {
    public int e_3;
    public AdLoader p;

    public boolean m() {
        return false;
    }

    public AdCache a(Context context, boolean forShow) {
        return null;
    }
}
