// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package c.c.c.f.p.b;

import android.os.Handler;
import android.os.Looper;

/** Runs the SDK's tasks on the main thread after the given delay. */
public class a {
    private static final a INSTANCE = new a();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static a a() {
        return INSTANCE;
    }

    public void c(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
