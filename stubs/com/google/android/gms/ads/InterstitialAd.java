// Stand-in for the ad SDK's interstitial (ads are a service, not rebuilt here): a load finishes on
// a later turn of the main looper, as a fetch would; a loaded ad logs that it is shown instead of
// showing anything, and reports its close to the listener at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = adUnitId != null;
                if (loaded && adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.i("Ads", "The interstitial has not loaded yet");
            return;
        }
        loaded = false;
        Log.i("Ads", "Interstitial shown");
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
