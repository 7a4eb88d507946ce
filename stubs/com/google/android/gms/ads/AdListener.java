// Stand-in for the ad SDK's listener: the stand-in InterstitialAd reports loads and closes.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
