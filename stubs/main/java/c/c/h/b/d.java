// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package c.c.h.b;

/** Loads the splash ad. The stand-in never fills: the load reports no ad. */
public class d implements Runnable {
    private final j splashAd;

    public d(j splashAd) {
        this.splashAd = splashAd;
    }

    @Override
    public void run() {
        splashAd.listener.e(new c.c.c.c.m("no_fill", "The ad SDK stand-in never fills an ad."));
    }
}
