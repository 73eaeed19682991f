// Stand-in for the ad SDK (not rebuilt here): a plain class under the name its callers use,
// with only the members they call. The stand-in never fills an ad.
package com.anythink.basead.ui;

import android.content.Context;
import android.widget.FrameLayout;

/** The view a banner ad is shown in. */
public class BannerAdView extends FrameLayout {
    public BannerAdView(Context context) {
        super(context);
    }
}
