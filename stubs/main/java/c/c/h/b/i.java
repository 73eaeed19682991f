// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package c.c.h.b;

/** Passes a shown splash ad's events to its listener. */
public class i {
    private final j splashAd;

    public i(j splashAd) {
        this.splashAd = splashAd;
    }
}
