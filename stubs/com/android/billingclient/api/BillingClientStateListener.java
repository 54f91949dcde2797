/* Stand-in for the Google Play Billing interface BillingClientStateListener: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
