/* Stand-in for the Google Play Billing interface PurchasesUpdatedListener: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
