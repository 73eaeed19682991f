// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package com.anythink.expressad.foundation.g;

import android.util.Log;

/** The SDK's log. */
public class n_2 {
    public static void a(String tag, String message) {
        Log.d(tag, message);
    }
}
