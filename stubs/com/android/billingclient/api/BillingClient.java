/* Stand-in for the Google Play Billing class BillingClient: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * A tiny in-memory store. It answers "unpaid" (USER_CANCELED) unless a test
 * calls {@link #approveNextPurchase()} first. The store account of this device
 * (owned purchases, pending approvals) is kept statically.
 */
public class BillingClient {

    /** Response codes used by the app. */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    private static final Object LOCK = new Object();
    private static final List<Purchase> owned = new ArrayList<>();
    private static int approvedPurchases = 0;
    private static int orderCounter = 0;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Always reports OK at once on the main looper, whereas the real client binds to the Play
        // Store service and can report failure.
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        // Every requested sku gets a SkuDetails here, while the real client returns details only
        // for skus the store defines.
        post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails skuDetails = params.getSkuDetails();
        String sku = skuDetails != null ? skuDetails.getSku() : null;
        final Purchase purchase;
        synchronized (LOCK) {
            for (Purchase p : owned) {
                if (p.getSku() != null && p.getSku().equals(sku)) {
                    return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
                }
            }
            // Without an approval this returns USER_CANCELED directly and the listener hears
            // nothing. The real flow opens the store screen and reports a cancel to the listener.
            if (approvedPurchases <= 0) {
                return new BillingResult(BillingResponseCode.USER_CANCELED);
            }
            approvedPurchases--;
            purchase = newPurchase(sku, params.getAccountId());
            owned.add(purchase);
        }
        final List<Purchase> updated = new ArrayList<>();
        updated.add(purchase);
        final PurchasesUpdatedListener l = listener;
        if (l != null) {
            post(() -> l.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), updated));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (LOCK) {
            // The skuType argument is ignored here, so every owned purchase is returned, unlike
            // the real client, which filters by type.
            return new Purchase.PurchasesResult(BillingResponseCode.OK, new ArrayList<>(owned));
        }
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.getPurchaseToken();
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (LOCK) {
            Iterator<Purchase> it = owned.iterator();
            while (it.hasNext()) {
                Purchase p = it.next();
                if (p.getPurchaseToken() != null && p.getPurchaseToken().equals(token)) {
                    it.remove();
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        final int result = code;
        post(() -> responseListener.onConsumeResponse(new BillingResult(result), token));
    }

    /** Caller holds LOCK. */
    private static Purchase newPurchase(String sku, String accountId) {
        orderCounter++;
        return new Purchase("GPA.0000-" + orderCounter, UUID.randomUUID().toString(), sku, accountId);
    }

    /** Test hook: the next launchBillingFlow is paid. */
    public static void approveNextPurchase() {
        synchronized (LOCK) {
            approvedPurchases++;
        }
    }

    /** Test hook: the account already owns an unconsumed purchase of this sku, as if bought before. */
    public static void grantPurchase(String sku) {
        synchronized (LOCK) {
            owned.add(newPurchase(sku, null));
        }
    }

    /** Test hook: clears the owned purchases and the approvals. */
    public static void reset() {
        synchronized (LOCK) {
            owned.clear();
            approvedPurchases = 0;
        }
    }
}
