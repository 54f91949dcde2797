/* Stand-in for the Google Mobile Ads SDK class InterstitialAd: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad that loads at once and, when shown, plays through: it opens and then closes.
 */
public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads the ad: always succeeds, posting {@link AdListener#onAdLoaded()} on the main looper. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /** Shows the ad, which plays through: posts {@link AdListener#onAdOpened()} and then {@link AdListener#onAdClosed()}. */
    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    // Closed at once here; the SDK closes the ad only when the user dismisses it.
                    listener.onAdOpened();
                    listener.onAdClosed();
                }
            }
        });
    }
}
