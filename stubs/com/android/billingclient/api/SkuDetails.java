/* Stand-in for the Google Play Billing class SkuDetails: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
