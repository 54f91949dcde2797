/* Stand-in for the Google Mobile Ads SDK class AdListener: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.gms.ads;

/**
 * Receives ad events. Every method is empty, so a subclass overrides only the events it needs.
 */
public abstract class AdListener {

    /** The ad opened (it is covering the screen). */
    public void onAdOpened() {
    }

    /** The ad closed. */
    public void onAdClosed() {
    }

    /** The ad finished loading. */
    public void onAdLoaded() {
    }

    /** The ad was clicked. */
    public void onAdClicked() {
    }

    /** The ad failed to load with the given error code. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
