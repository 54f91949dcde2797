/* Stand-in for the Google Mobile Ads SDK class AdListener: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.gms.ads;

/**
 * Receives ad events. Every method is empty, so a subclass overrides only the events it needs.
 */
public abstract class AdListener {

    /** The ad opened (it is covering the screen). */
    public void M() {
    }

    /** The ad closed. */
    public void D() {
    }

    /** The ad finished loading. */
    public void O() {
    }

    /** The ad was clicked. */
    public void X() {
    }

    /** The ad failed to load with the given error code. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
