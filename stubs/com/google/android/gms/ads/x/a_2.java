/* Stand-in for the Google Mobile Ads SDK advertising-id client (a_2): a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.gms.ads.x;

import android.content.Context;

import java.io.IOException;

/**
 * The advertising-id client. There is no advertising-id service here (no Google Play services),
 * so {@link #b(Context)} always fails.
 */
public class a_2 {

    /** Looks up the advertising id; always throws, since Google Play services are not available. */
    public static a_3 b(Context context) throws IOException {
        throw new IOException("Google Play services not available");
    }

    /** Advertising-id info. */
    public static class a_3 {

        private final String id;

        public a_3(String id) {
            this.id = id;
        }

        /** Returns the advertising id. */
        public String a() {
            return id;
        }
    }
}
