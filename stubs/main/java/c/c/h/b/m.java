// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package c.c.h.b;

/** The small ad that may follow a dismissed splash ad. */
public class m {
}
