/* Stand-in for the Google Mobile Ads SDK class AdRequest: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.gms.ads;

/**
 * An ad request. It carries nothing here: every request is the same.
 */
public class AdRequest {

    /** Builds an {@link AdRequest}. */
    public static class Builder {

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
