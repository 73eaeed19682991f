// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package c.c.c.c;

import android.util.Log;

/** Records the SDK's events in the log. */
public class l_2 {
    public static void a(String placementId, String format, String action, String state, String extra) {
        Log.d("anythink", placementId + " " + format + " " + action + " " + state + " " + extra);
    }
}
