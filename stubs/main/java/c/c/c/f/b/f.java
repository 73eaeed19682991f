// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package c.c.c.f.b;

/** The SDK's log tag. */
public class f {
    public static final String a = "anythink";
}
