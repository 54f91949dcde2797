/* Stand-in for the Google Play Billing interface SkuDetailsResponseListener: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
