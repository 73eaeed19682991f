// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package c.c.c.f.b;

import android.content.Context;

import c.c.c.f.p.b.a;

/** The SDK's state. Nothing initialises the SDK here, so its context, app id and app key stay null. */
public class i {
    private static final i INSTANCE = new i();

    public Context b;
    private String appId;
    private String appKey;

    public static i c() {
        return INSTANCE;
    }

    public String q() {
        return appId;
    }

    public String r() {
        return appKey;
    }

    public void f(Runnable task) {
        a.a().c(task, 0L);
    }
}
