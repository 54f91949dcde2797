/* Stand-in for the Google Play Billing interface ConsumeResponseListener: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
