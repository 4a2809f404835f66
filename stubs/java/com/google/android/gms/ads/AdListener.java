// Stand-in for the AdMob SDK (an ad service, not rebuilt here): the load callbacks; the stand-in never fills.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
