// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package c.c.c.f;

/** A cached ad: its adapter, whether it was preloaded, its show count and its show time. */
public class AdCache {
    public Object b;
    public int d;
    public boolean e;
    public int h;
}
