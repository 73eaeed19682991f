// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package c.c.c.c;

/** Status of an ad placement: loading, ready, and the ready ad's information. */
public class b_2 {
    public final boolean a;
    public final boolean b;
    public final a c;

    public b_2(boolean isLoading, boolean isReady, a adInfo) {
        this.a = isLoading;
        this.b = isReady;
        this.c = adInfo;
    }

    @Override
    public String toString() {
        return "isLoading=" + a + ", isReady=" + b + ", adInfo=" + c;
    }
}
