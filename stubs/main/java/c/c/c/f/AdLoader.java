// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package c.c.c.f;

/** A placement's loader and the cached ad it has pending. */
public class AdLoader {
    public AdCache b;
}
