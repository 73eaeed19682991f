// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package c.c.c.c;

/** Information on a loaded ad. */
public class a {
    public static a a(Object ad) {
        return new a();
    }
}
