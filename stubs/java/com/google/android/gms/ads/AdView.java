// Stand-in for the AdMob SDK (an ad service, not rebuilt here): an empty banner container that never fills, so it takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Loads nothing; AdMob would request an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
