// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package c.c.c.f;

import c.c.h.a.SplashAdManager;

/** Records a show on the placement's manager; the stand-in keeps no records. */
public class k implements Runnable {
    private final SplashAdManager manager;

    public k(SplashAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
    }
}
