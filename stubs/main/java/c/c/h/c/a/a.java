// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package c.c.h.c.a;

/** The adapter type of a splash ad. */
public abstract class a {
}
