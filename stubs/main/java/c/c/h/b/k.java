// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package c.c.h.b;

import c.c.c.c.a;

/** Splash ad events: dismissed, clicked, loaded, no ad, shown. */
public interface k {
    void a(a adInfo, m splashEyeAd);

    void b(a adInfo);

    void c();

    void e(c.c.c.c.m adError);

    void f(a adInfo);
}
