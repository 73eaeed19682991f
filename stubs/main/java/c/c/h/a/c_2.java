// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package c.c.h.a;

import android.content.Context;
import android.view.ViewGroup;

import c.c.c.f.AdCache;
import c.c.h.b.i;

/** Shows a cached splash ad in the container. The stand-in holds no ad, so there is nothing to show. */
public class c_2 implements Runnable {
    private final SplashAdManager manager;
    private final AdCache cache;
    private final Context context;
    private final Object config;
    private final ViewGroup container;
    private final i listener;

    public c_2(SplashAdManager manager, AdCache cache, Context context, Object config, ViewGroup container, i listener) {
        this.manager = manager;
        this.cache = cache;
        this.context = context;
        this.config = config;
        this.container = container;
        this.listener = listener;
    }

    @Override
    public void run() {
    }
}
