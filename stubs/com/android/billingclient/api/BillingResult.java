/* Stand-in for the Google Play Billing class BillingResult: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
