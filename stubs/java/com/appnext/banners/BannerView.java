// Stand-in for the Appnext SDK (an ad service, not rebuilt here): an empty banner container that never fills, so it takes no room.
package com.appnext.banners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing, unlike the real SDK.
     */
    public void loadAd(BannerAdRequest request) {
    }
}
