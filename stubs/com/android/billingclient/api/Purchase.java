/* Stand-in for the Google Play Billing class Purchase: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String orderId;
    private final String purchaseToken;
    private final String sku;
    private final String accountId;

    Purchase(String orderId, String purchaseToken, String sku, String accountId) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.sku = sku;
        this.accountId = accountId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** The product id. */
    public String getSku() {
        return sku;
    }

    /** Account id given with the billing flow (null for a granted purchase). */
    public String getAccountId() {
        return accountId;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
