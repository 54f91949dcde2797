/* Stand-in for the Google Play services advertising-id client: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/**
 * The advertising-id client. There is no advertising-id service here (no Google Play services),
 * so {@link #getAdvertisingIdInfo(Context)} always fails.
 */
public class AdvertisingIdClient {

    /** Looks up the advertising id; always throws, since Google Play services are not available. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services not available");
    }

    /** Advertising-id info. */
    public static class Info {

        private final String id;

        public Info(String id) {
            this.id = id;
        }

        /** Returns the advertising id. */
        public String getId() {
            return id;
        }
    }
}
